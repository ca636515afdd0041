package com.example.jrsearchlibs;

public final class R {
    public static final class anim {
        public static final int rotate=0x7f040004;
    }
    public static final class attr {
        public static final int border_bottom_color=0x7f010028;
        public static final int border_bottom_color1=0x7f010032;
        public static final int border_bottom_size=0x7f010022;
        public static final int border_bottom_size1=0x7f01002c;
        public static final int border_color=0x7f010024;
        public static final int border_color1=0x7f01002e;
        public static final int border_enable=0x7f010023;
        public static final int border_enable1=0x7f01002d;
        public static final int border_left_color=0x7f010025;
        public static final int border_left_color1=0x7f01002f;
        public static final int border_left_size=0x7f01001f;
        public static final int border_left_size1=0x7f010029;
        public static final int border_right_color=0x7f010027;
        public static final int border_right_color1=0x7f010031;
        public static final int border_right_size=0x7f010021;
        public static final int border_right_size1=0x7f01002b;
        public static final int border_top_color=0x7f010026;
        public static final int border_top_color1=0x7f010030;
        public static final int border_top_size=0x7f010020;
        public static final int border_top_size1=0x7f01002a;
        public static final int circle_border_color=0x7f010012;
        public static final int circle_border_overlay=0x7f010013;
        public static final int circle_border_width=0x7f010011;
        public static final int contentView=0x7f01001b;
        public static final int disableVerticalTouchOnHeader=0x7f010015;
        public static final int drawableRight=0x7f010033;
        public static final int dropMode=0x7f010034;
        public static final int headerHeight=0x7f010014;
        public static final int headerView=0x7f01001a;
        public static final int hint=0x7f010035;
        public static final int indicatorBgColor=0x7f010016;
        public static final int indicatorColor=0x7f010017;
        public static final int indicatorType=0x7f010018;
        public static final int isHeaderParallax=0x7f01001d;
        public static final int pageTransformer=0x7f010019;
        public static final int src=0x7f01001e;
        public static final int zoomRatio=0x7f010010;
        public static final int zoomView=0x7f01001c;
    }
    public static final class color {
        public static final int black=0x7f06001d;
        public static final int blue=0x7f060025;
        public static final int bottom_delete_bg=0x7f06003d;
        public static final int clearColor=0x7f06003a;
        public static final int color_black_light=0x7f060037;
        public static final int color_gray_light=0x7f060038;
        public static final int first_gray=0x7f06002c;
        public static final int gainsboro=0x7f06003b;
        public static final int gray_background=0x7f060030;
        public static final int half_transparent=0x7f060026;
        public static final int half_transparent_white=0x7f060028;
        public static final int juren_red=0x7f060021;
        public static final int lightblue=0x7f06003c;
        public static final int main_line=0x7f06002b;
        public static final int material_blue=0x7f06001e;
        public static final int material_light_blue=0x7f06001f;
        public static final int orange=0x7f060022;
        public static final int red=0x7f060020;
        public static final int second_gray=0x7f06002d;
        public static final int status_blue=0x7f060031;
        public static final int status_green=0x7f060032;
        public static final int supplynew_black_text=0x7f060033;
        public static final int supplynew_bottom_text=0x7f060036;
        public static final int supplynew_gray_background=0x7f060035;
        public static final int supplynew_graymore_text=0x7f060034;
        public static final int third_gray=0x7f06002e;
        public static final int titlebar_color=0x7f060029;
        public static final int titlebar_line=0x7f06002a;
        public static final int transparent=0x7f060027;
        public static final int warning_gray=0x7f06002f;
        public static final int white=0x7f060024;
        public static final int whole_bg=0x7f060039;
        public static final int yellow=0x7f060023;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070006;
        public static final int activity_vertical_margin=0x7f070007;
        public static final int default_header_height=0x7f070008;
        public static final int indicator_height=0x7f070009;
        public static final int indicator_width=0x7f07000a;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020062;
        public static final int logo=0x7f02006f;
        public static final int my_progressbar=0x7f020070;
        public static final int no_photo=0x7f020072;
        public static final int popupwindow_background=0x7f020076;
        public static final int progress_rotate=0x7f020077;
        public static final int progress_round=0x7f020078;
        public static final int quickcontact_drop_shadow=0x7f020079;
        public static final int shadow=0x7f020100;
        public static final int tooltip_arrow_down=0x7f020109;
        public static final int tooltip_arrow_up=0x7f02010a;
        public static final int tooltip_bottom_frame=0x7f02010b;
        public static final int tooltip_top_frame=0x7f02010c;
    }
    public static final class id {
        public static final int accordion=0x7f090042;
        public static final int bottomAligned=0x7f09003f;
        public static final int depth=0x7f090043;
        public static final int flip=0x7f090044;
        public static final int flower_parent=0x7f090048;
        public static final int headerView=0x7f09011e;
        public static final int headerViewPager=0x7f09011f;
        public static final int id_tv_loadingmsg=0x7f0900cc;
        public static final int loadingImageView=0x7f0900cb;
        public static final int none=0x7f090040;
        public static final int rotate=0x7f090045;
        public static final int scale=0x7f090046;
        public static final int scrollview=0x7f090031;
        public static final int tooltip_bottomframe=0x7f090163;
        public static final int tooltip_contentholder=0x7f090160;
        public static final int tooltip_contenttv=0x7f090161;
        public static final int tooltip_pointer_down=0x7f090164;
        public static final int tooltip_pointer_up=0x7f09015f;
        public static final int tooltip_shadow=0x7f090162;
        public static final int tooltip_topframe=0x7f09015e;
        public static final int topAligned=0x7f090041;
        public static final int wrap_content=0x7f090049;
        public static final int zoomout=0x7f090047;
    }
    public static final class layout {
        public static final int activity_main=0x7f03000e;
        public static final int customprogressdialog=0x7f030020;
        public static final int fragment_dummy=0x7f030022;
        public static final int main=0x7f030039;
        public static final int paged_header=0x7f03003f;
        public static final int tooltip=0x7f030083;
    }
    public static final class menu {
        public static final int main=0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings=0x7f0a00c0;
        public static final int app_name=0x7f0a00be;
        public static final int dummy_fragment=0x7f0a00c1;
        public static final int hello_world=0x7f0a00bf;
    }
    public static final class style {
        public static final int CustomDialog=0x7f0b0021;
        public static final int CustomProgressDialog=0x7f0b0022;
    }
    public static final class styleable {
        public static final int[] BorderLinearLayout={
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
            0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026,
            0x7f010027, 0x7f010028
        };
        public static final int[] BorderRelativeLayout={
            0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c,
            0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030,
            0x7f010031, 0x7f010032
        };
        public static final int[] CircleImageView={
            0x7f010011, 0x7f010012, 0x7f010013
        };
        public static final int[] DropEditText={
            0x7f010033, 0x7f010034, 0x7f010035
        };
        public static final int[] ImageMarqueeView={
            0x7f01001e
        };
        public static final int[] PagedHeadListView={
            0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
            0x7f010018, 0x7f010019
        };
        public static final int[] ParallaxScrollView={
            0x7f010010
        };
        public static final int[] PullToZoomView={
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d
        };
        public static final int BorderLinearLayout_border_bottom_color=9;
        public static final int BorderLinearLayout_border_bottom_size=3;
        public static final int BorderLinearLayout_border_color=5;
        public static final int BorderLinearLayout_border_enable=4;
        public static final int BorderLinearLayout_border_left_color=6;
        public static final int BorderLinearLayout_border_left_size=0;
        public static final int BorderLinearLayout_border_right_color=8;
        public static final int BorderLinearLayout_border_right_size=2;
        public static final int BorderLinearLayout_border_top_color=7;
        public static final int BorderLinearLayout_border_top_size=1;
        public static final int BorderRelativeLayout_border_bottom_color1=9;
        public static final int BorderRelativeLayout_border_bottom_size1=3;
        public static final int BorderRelativeLayout_border_color1=5;
        public static final int BorderRelativeLayout_border_enable1=4;
        public static final int BorderRelativeLayout_border_left_color1=6;
        public static final int BorderRelativeLayout_border_left_size1=0;
        public static final int BorderRelativeLayout_border_right_color1=8;
        public static final int BorderRelativeLayout_border_right_size1=2;
        public static final int BorderRelativeLayout_border_top_color1=7;
        public static final int BorderRelativeLayout_border_top_size1=1;
        public static final int CircleImageView_circle_border_color=1;
        public static final int CircleImageView_circle_border_overlay=2;
        public static final int CircleImageView_circle_border_width=0;
        public static final int DropEditText_drawableRight=0;
        public static final int DropEditText_dropMode=1;
        public static final int DropEditText_hint=2;
        public static final int ImageMarqueeView_src=0;
        public static final int PagedHeadListView_disableVerticalTouchOnHeader=1;
        public static final int PagedHeadListView_headerHeight=0;
        public static final int PagedHeadListView_indicatorBgColor=2;
        public static final int PagedHeadListView_indicatorColor=3;
        public static final int PagedHeadListView_indicatorType=4;
        public static final int PagedHeadListView_pageTransformer=5;
        public static final int ParallaxScrollView_zoomRatio=0;
        public static final int PullToZoomView_contentView=1;
        public static final int PullToZoomView_headerView=0;
        public static final int PullToZoomView_isHeaderParallax=3;
        public static final int PullToZoomView_zoomView=2;
    }
}
