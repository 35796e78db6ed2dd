/*
 * Opens the screen for a tapped sub-category, chosen by matching its specialType or topType string
 * against fixed values. Most branches first store the category's queryUrl in ClassifyUrlUtil,
 * report statistics, then start the target activity. Branches that call overridePendingTransition
 * cast the context to Activity, so callers must pass an Activity there. A type that matches no
 * branch does nothing, and a null type string throws NullPointerException at the first equals
 * call.
 */
package com.cyvolio.appmarket.app.tab.classify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvolio.appmarket.R;
import com.cyvolio.appmarket.app.detail.AppDetailActivity;
import com.cyvolio.appmarket.app.kankanVideo.KankanVideoHomepageActivity;
import com.cyvolio.appmarket.app.tab.classify.muzhiwan.GpkListActivity;
import com.cyvolio.appmarket.app.tab.classify.ttpod.TtpodMusicActivity;
import com.cyvolio.appmarket.app.tab.homepage.topic.TopicForInstalledActivity;
import com.cyvolio.appmarket.app.tab.homepage.topic.TopicForSoftAndGameActivity;
import com.cyvolio.appmarket.app.topic.TopicActivity;
import com.cyvolio.appmarket.classify.model.SubCategoryInfo;
import com.cyvolio.appmarket.stat.StatReporter;
import com.cyvolio.appmarket.util.stat.StatEvents;

public class ClassifyClickHandler {

	/**
	 * Handles categories identified by specialType. The "common" branch skips the stats and URL
	 * steps and leaves validation to ClassifyContentActivity.show.
	 */
	public static void handleSpecialClassify(Context context,
			SubCategoryInfo categoryInfo) {
		String type = categoryInfo.specialType;
		if (type.equals("muzhiwanGpk")) {
			ClassifyUrlUtil.setMuzhiwanGpkUrl(categoryInfo.queryUrl);
			GpkListActivity.show(context, categoryInfo);
			StatEvents.reportBrowseClassifyRecommend(context, type);
		} else if (type.equals("support")) {
			ClassifyUrlUtil.setSupportUrl(categoryInfo.queryUrl);
			StatEvents.reportClickTopicSupport(context);
			StatReporter.getInstance().reportBrowseView(130, null);
			Intent intent = new Intent(context,
					TopicForInstalledActivity.class);
			// Starts the activity, then overrides the transition so the new screen slides in from
			// the right.
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
		} else if (type.equals("ttpod")) {
			ClassifyUrlUtil.setTtpodUrl(categoryInfo.queryUrl);
			StatEvents.reportBrowseClassifyRecommend(context, type);
			StatReporter.getInstance().reportBrowseView(900, null);

			Intent intent = new Intent(context, TtpodMusicActivity.class);
			intent.putExtra("title",
					categoryInfo.title);
			intent.putExtra("url",
					categoryInfo.queryUrl);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
		} else if (type.equals("common")) {
			// show() only starts the activity when title, queryUrl and iconUrl are all non-empty;
			// otherwise the tap has no visible effect.
			ClassifyContentActivity.show(context, categoryInfo);
		} else if (type.equals("video")) {
			StatEvents.reportClickTopicVideo(context);
			StatReporter.getInstance().reportBrowseView(150, null);
			Intent intent = new Intent(context,
					KankanVideoHomepageActivity.class);
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
		} else if (type.equals("read")) {
			StatEvents.reportClickTopicRead(context);
			Intent intent = new Intent(context,
					TopicForSoftAndGameActivity.class);
			// The same activity serves other topics, so the "type" extra tells it to open the read
			// topic.
			intent.putExtra("type", "read");
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.in_from_right, R.anim.out_to_left);
		}

	}

	/**
	 * Handles categories identified by topType, "topic" or "evaluate"; both store the URL, open a
	 * screen and then report the browse.
	 */
	public static void handleTopClassify(Context context,
			SubCategoryInfo categoryInfo) {
		String type = categoryInfo.topType;
		if (type.equals("topic")) {
			ClassifyUrlUtil.setTopicUrl(categoryInfo.queryUrl);
			TopicActivity.startActivity(context, categoryInfo.queryUrl);
			StatEvents.reportBrowseClassifyRecommend(context, type);
		} else if (type.equals("evaluate")) {
			ClassifyUrlUtil.setEvaluateUrl(categoryInfo.queryUrl);
			AppDetailActivity.startActvityForCommonWeb(context,
					categoryInfo.queryUrl, categoryInfo.title);
			StatEvents.reportBrowseClassifyRecommend(context, type);
		}
	}
}
