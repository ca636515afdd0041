/*
 * Shows one product's details for the itemid passed in the launching intent, inside a pull-to-zoom
 * scroll view whose header holds an image carousel. onCreate reads the id, and loadViewForCode
 * inflates the header and content views and then calls initData. initData fetches the details for
 * the stored username and fills the text fields, the favorite label and the carousel. The favorite
 * button's text doubles as the favorite state: onClick reads it to choose add or cancel, and
 * addfavorite rewrites it after a successful reply.
 */
package com.control.product;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.control.registerlogin.LoginActivity;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.belnotec.base.MyBaseActivity;
import com.belnotec.base.MyController;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.DensityUtil;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.StringTool;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.ImageCycleView;
import com.libs.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravex.activity.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductDetailActivity extends MyBaseActivity implements
		View.OnClickListener {
	private PullToZoomScrollViewEx scrollView;
	private Activity instance;
	private View zoomView;
	private Button shoucang;
	private TextView title, brand, origin, price, minamount, material, color,
			spec, model, sample, note;
	/**
	 * itemid comes from the intent; susername and mobile stay empty until the details reply sets
	 * them.
	 */
	private String itemid = "", susername = "", mobile = "";
	private ArrayList<String> mImageUrl = null;
	private ImageCycleView mAdView;
	/**
	 * Image URLs last given to the carousel, passed to the picture viewer together with the tapped
	 * position.
	 */
	private String[] image;
	/**
	 * Carousel callbacks: a tap opens the full picture viewer at that index, and each slide loads
	 * through ImageLoader's cache after StringTool.imageurlFormat rewrites the URL with 640, 400
	 * and adapt.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			WcIntent.startPicture(instance, position, image);
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// 此处使用图片缓存
			ImageLoader.getInstance().displayImage(
					StringTool.imageurlFormat(imageURL, 640, 400, "adapt"),
					imageView);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productdetail);
		instance = this;
		itemid = WcIntent.getStringInfo(instance);
		initLayout();
	}

	// 全局布局部分。
	private void initLayout() {
		shoucang = (Button) findViewById(R.id.shoucang);
		scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		loadViewForCode();
		findViewById(R.id.back).setOnClickListener(this);
		shoucang.setOnClickListener(this);
		findViewById(R.id.contact).setOnClickListener(this);
	}

	private void loadViewForCode() {
		PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		zoomView = LayoutInflater.from(this).inflate(
				R.layout.activity_buyinfo_zoom_view, null, false);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_buyinfo_content_view, null, false);
		// The text fields live in the inflated content view, not in the activity layout, so they
		// are looked up there before it is attached.
		title = (TextView) contentView.findViewById(R.id.title);
		brand = (TextView) contentView.findViewById(R.id.brand);
		origin = (TextView) contentView.findViewById(R.id.origin);
		price = (TextView) contentView.findViewById(R.id.price);
		minamount = (TextView) contentView.findViewById(R.id.minamount);
		material = (TextView) contentView.findViewById(R.id.material);
		color = (TextView) contentView.findViewById(R.id.color);
		spec = (TextView) contentView.findViewById(R.id.spec);
		model = (TextView) contentView.findViewById(R.id.model);
		sample = (TextView) contentView.findViewById(R.id.sample);
		note = (TextView) contentView.findViewById(R.id.note);
		scrollView.setZoomView(zoomView);
		scrollView.setScrollContentView(contentView);
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		int mScreenWidth = localDisplayMetrics.widthPixels;
		// The zoom header spans the full screen width and is 250 dp tall, converted to pixels by
		// DensityUtil.dip2px.
		LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(
				mScreenWidth, DensityUtil.dip2px(instance, 250.0F));
		scrollView.setHeaderLayoutParams(localObject);
		scrollView.setParallax(false);
		// The request starts only after every text field is bound, since the reply writes to them.
		initData();
	}

	private void initData() {
		// An empty username is still sent when nobody is logged in.
		String myusername = MyController.getShared(instance).getString(
				"username", "");
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Details(myusername, "goodsInfo", itemid,
				new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						MsgTip mtp = (MsgTip) msg.obj;
						if (mtp.code != 0) {
							switch (mtp.flag) {
							case 0:
								WcToast.Longshow(instance, mtp.msg);
								break;
							case 1:
								try {
									JSONObject jsonObject = Datalib
											.GetObjByJson(mtp.msg);
									susername = jsonObject
											.getString("username");
									mobile = jsonObject.getString("mobile");
									// isFavorite 1 shows the favorited label; any other number
									// shows the add label, which onClick later treats as not
									// favorited. Every getString here throws if its key is
									// missing, and the catch then leaves the remaining fields and
									// the carousel unset.
									if (Integer.parseInt(jsonObject
											.getString("isFavorite")) == 1) {
										shoucang.setText("已收藏");
									} else
										shoucang.setText("收藏商品");

									title.setText(jsonObject.getString("title"));
									brand.setText(jsonObject.getString("brand"));
									origin.setText(jsonObject
											.getString("origin"));
									price.setText(jsonObject.getString("price"));
									minamount.setText(jsonObject
											.getString("minamount"));
									material.setText(jsonObject
											.getString("material"));
									color.setText(jsonObject.getString("color"));
									spec.setText(jsonObject.getString("spec"));
									model.setText(jsonObject.getString("model"));
									sample.setText(jsonObject
											.getString("sample"));
									// The note appears after a grey label prefix, in a darker
									// grey, rendered through Html.fromHtml.
									note.setText(Html
											.fromHtml("<font style=\"display:inline\" color=\"#B5B5B5\">详细描述：</font>"
													+ "<font style=\"display:inline\" color=\"#6a6a6a\">"
													+ jsonObject
															.getString("note")
													+ "</font>"));
									// 处理手机广告界面
									ArrayList<String> ile = new ArrayList<String>();
									// Only non-empty thumbnails are kept, in the order thumb,
									// thumb1, thumb2, so the carousel gets between zero and three
									// images; for example, an empty thumb1 yields two slides,
									// thumb then thumb2.
									if (Decidenull
											.decidenotnull(jsonObject
													.getString("thumb"))) {
										ile.add(jsonObject.getString("thumb"));
									}
									if (Decidenull
											.decidenotnull(jsonObject
													.getString("thumb1"))) {
										ile.add(jsonObject.getString("thumb1"));
									}
									if (Decidenull
											.decidenotnull(jsonObject
													.getString("thumb2"))) {
										ile.add(jsonObject.getString("thumb2"));
									}
									String[] iles = new String[ile.size()];
									for (int i = 0; i < ile.size(); i++) {
										iles[i] = ile.get(i).toString();
									}
									initSlider(iles);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						} else {
							// 没有检测到网络连接
							WcToast.Shortshow(instance, R.string.net_error);
						}
						CustomProgressDialog.stopProgressDialog();
					}
				});
	}

	private void initSlider(String[] image) {
		try {
			mImageUrl = new ArrayList<String>();
			for (int i = 0; i < image.length; i++) {
				mImageUrl.add(image[i]);
			}
			mAdView = (ImageCycleView) zoomView.findViewById(R.id.ad_view);
			// Kept for the carousel's click callback, which hands the whole array to the picture
			// viewer.
			this.image = image;
			mAdView.setImageResources(mImageUrl, mAdCycleViewListener, true,
					false, ImageView.ScaleType.CENTER_CROP);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收藏商品／取消收藏
	 * 
	 * @param add
	 */
	private void addfavorite(final String add) {
		// Favoriting needs a stored username; the token from the same preferences is sent with it.
		String username = MyController.getShared(instance).getString("username",
				"");
		String token = MyController.getShared(instance).getString("token", "");
		if (Decidenull.decidenotnull(username)) {
			CustomProgressDialog.startProgressDialog(instance);
			// sell is passed to AddFavorite as a fixed argument.
			Datalib.getInstance().AddFavorite(instance, username, "sell", itemid,
					token, new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							MsgTip mtp = (MsgTip) msg.obj;
							if (mtp.code != 0) {
								switch (mtp.flag) {
								case 0:
									WcToast.Longshow(instance, mtp.msg);
									break;
								// The button label changes only on a success reply, so a refused
								// or failed request leaves the shown state as it was.
								case 1:
									WcToast.Shortshow(instance, mtp.msg);
									if (add.equals("add"))
										shoucang.setText("已收藏");
									else
										shoucang.setText("收藏商品");
									break;
								}
							} else {
								// 没有检测到网络连接
								WcToast.Shortshow(instance, R.string.net_error);
							}
							CustomProgressDialog.stopProgressDialog();
						}
					});
		} else {
			// With no username, a prompt is shown and the login screen opens instead of any
			// request.
			WcToast.Shortshow(instance, getString(R.string.login));
			WcIntent.startActivity(instance, LoginActivity.class);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.shoucang:
			// The label is the only favorite state: exactly 收藏商品 after trimming means add, and any
			// other text, including 已收藏, means cancel.
			if (shoucang.getText().toString().trim().equals("收藏商品")) {
				addfavorite("add");
			} else {
				addfavorite("cancel");
			}

			break;
		case R.id.contact:
			// mobile is empty until the details reply arrives, or when the seller gave none, and
			// then a toast is shown instead of a call.
			if (Decidenull.decidenotnull(mobile))
				WcIntent.startCallActivity(instance, mobile);
			else
				WcToast.Shortshow(instance, "该商家未填写联系方式");
			break;
		default:
			break;
		}
	}

}
