/*
 * Acts as a pass-through: reads "targetId" and "title" from the intent's data URI, opens a private
 * RongIM conversation with them and closes itself.
 */
package com.belnotec.activity.rong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belnotec.tools.Decidenull;
import com.belnotec.tools.WcToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class MyConversationActivity extends FragmentActivity{
	private Activity instance;
	private String username="";
	private String title="";
	@Override
	protected void onCreate(Bundle savdInstanceState){
		super.onCreate(savdInstanceState);
		instance=this;
		Intent intent=getIntent();
		username=intent.getData().getQueryParameter("targetId");
		title=intent.getData().getQueryParameter("title");
		WcToast.l(username+title);
		// If the id fails this check, the activity stays open and only shows a long toast saying
		// the chat ID could not be obtained.
		if(Decidenull.decidenotnull(username)){
			RongIM.getInstance().startConversation(instance, Conversation.ConversationType.PRIVATE, username, title);
			finish();
		}else{
			WcToast.Longshow(instance,"获取聊天ID失败");
		}
	}
}
