/*
 * Builds a scrollable help dialog with one section per app feature, each filled from string
 * resources that are mostly parsed as HTML. Underlined links near the top jump to a section's
 * title, and each section has a back-to-top link. The jump offset is worked out at tap time by
 * summing view offsets up to the scroll view. After the links are wired, app config and purchase
 * state hide sections that do not apply: lineups, the league ranking and the upgrade screens. The
 * constructor builds everything at once, so the view is complete before the dialog is shown.
 */
package com.evverel.voetbalapp.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.iab.IabStatusHelper;

public class HelpDialog extends AlertDialog implements DialogInterface.OnClickListener {
	
	private Context mContext;

	private View mScreenUpgrades;
	private View mScreenLinksUpgrades;
	
	private TextView mIntroText;
	private TextView mMatchesTitle;
	private TextView mMatchDetailsTitle;
	private TextView mNewsTitle;
	private TextView mNewsitemText;
	private TextView mNotificationsTitle;
	private TextView mNotificationsText;
	private TextView mWatchlistTitle;
	private TextView mWatchlistText;
	private TextView mFavoriteTeamsTitle;
	private TextView mFavoriteTeamsText;
	private TextView mRankingTitle;
	private TextView mRankingText;
	private TextView mLineupText;
	private ImageView mLineupImage;
	private TextView mMatchesText;
	private TextView mMatchesLink;
	private TextView mMatchDetailsText;
	private TextView mMatchDetailsLink;
	private TextView mNewsText;
	private TextView mNewsLink;
	private TextView mRankingLink;
	private TextView mNotificationsLink;
	private TextView mWatchlistLink;
	private TextView mFavoriteTeamsLink;
	
	private TextView mRankingBackTop;
	private TextView mMatchesBackTop;
	private TextView mMatchDetailsBackTop;
	private TextView mNewsBackTop;
	private TextView mNotificationsBackTop;
	private TextView mWatchlistBackTop;
	private TextView mFavoriteTeamsBackTop;
	
	private ScrollView mScrollView;
	
	/**
	 * The context is stored before init because createView, createLink and the button label all
	 * read it.
	 */
	public HelpDialog(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dismiss();
	}
	
	/**
	 * Sets the inflated view as the dialog body and adds a neutral Close button that calls onClick
	 * on this dialog.
	 */
	private void init() {
		setView(createView());
		setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getString(R.string.close), this);
	}

	/**
	 * Fills every section text first, then wires each link and back-to-top pair, then hides parts
	 * based on config and purchases. Hiding happens last, so lineup and ranking views are still
	 * wired even when they end up hidden.
	 */
	private View createView() {
		
		final String appname = mContext.getString(R.string.app_name);
		final String compname = mContext.getString(R.string.competition_name);
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_help, null);
		
		// intro
		mIntroText = (TextView)view.findViewById(R.id.intro_text);
		// Only the app name is put into this text, and unlike the other sections it is not parsed
		// as HTML.
		mIntroText.setText(String.format(mContext.getString(R.string.help_intro_text), appname));
		
		// matches text
		mMatchesText = (TextView)view.findViewById(R.id.matches_text);
		mMatchesText.setText(Html.fromHtml(mContext.getString(R.string.help_matches_text)));
		
		// match details text
		mMatchDetailsText = (TextView)view.findViewById(R.id.match_details_text);
		mMatchDetailsText.setText(Html.fromHtml(mContext.getString(R.string.help_match_details_text)));
		
		// lineup text
		mLineupText = (TextView)view.findViewById(R.id.lineup_text);
		mLineupText.setText(Html.fromHtml(mContext.getString(R.string.help_lineup_text)));
		
		// ranking text
		mRankingText = (TextView)view.findViewById(R.id.ranking_text);
		// The competition name is put into the format before parsing, so it becomes part of the
		// HTML.
		mRankingText.setText(Html.fromHtml(String.format(mContext.getString(R.string.help_ranking_text), compname)));
		
		// news text
		mNewsText = (TextView)view.findViewById(R.id.news_text);
		String textNews = String.format(mContext.getString(R.string.help_news_text), compname);
		mNewsText.setText(Html.fromHtml(textNews));
		
		// newsitem text
		mNewsitemText = (TextView)view.findViewById(R.id.newsitem_text);
		mNewsitemText.setText(Html.fromHtml(mContext.getString(R.string.help_newsitem_text)));
		
		// notifications text
		mNotificationsText = (TextView)view.findViewById(R.id.notifications_text);
		mNotificationsText.setText(Html.fromHtml(mContext.getString(R.string.help_notifications_text)));
		
		// watchlist text
		mWatchlistText = (TextView)view.findViewById(R.id.watchlist_text);
		mWatchlistText.setText(Html.fromHtml(mContext.getString(R.string.help_watchlist_text)));
		
		// favorite teams text
		mFavoriteTeamsText = (TextView)view.findViewById(R.id.favorite_teams_text);
		mFavoriteTeamsText.setText(Html.fromHtml(mContext.getString(R.string.help_favorite_teams_text)));
		
		// titles & links
		mScrollView = (ScrollView)view.findViewById(R.id.scroll);
		
		// Each section takes three views: its title (the scroll target), its link in the top list,
		// and its back-to-top text.
		mMatchesTitle = (TextView)view.findViewById(R.id.matches_title);
		mMatchesLink = (TextView)view.findViewById(R.id.link_matches);
		mMatchesBackTop = (TextView)view.findViewById(R.id.back_top_matches);
		createLink(mMatchesLink, R.string.help_matches_title, mMatchesTitle, mScrollView);
		createBackToTopLink(mMatchesBackTop, mScrollView);
		
		mMatchDetailsTitle = (TextView)view.findViewById(R.id.match_details_title);
		mMatchDetailsLink = (TextView)view.findViewById(R.id.link_match_details);
		mMatchDetailsBackTop = (TextView)view.findViewById(R.id.back_top_match_details);
		createLink(mMatchDetailsLink, R.string.help_match_details_title, mMatchDetailsTitle, mScrollView);
		createBackToTopLink(mMatchDetailsBackTop, mScrollView);
		
		mRankingTitle = (TextView)view.findViewById(R.id.ranking_title);
		mRankingLink = (TextView)view.findViewById(R.id.link_ranking);
		mRankingBackTop = (TextView)view.findViewById(R.id.back_top_ranking);
		createLink(mRankingLink, R.string.help_ranking_title, mRankingTitle, mScrollView);
		createBackToTopLink(mRankingBackTop, mScrollView);
		
		mNewsTitle = (TextView)view.findViewById(R.id.news_title);
		mNewsLink = (TextView)view.findViewById(R.id.link_news);
		mNewsBackTop = (TextView)view.findViewById(R.id.back_top_news);
		createLink(mNewsLink, R.string.help_news_title, mNewsTitle, mScrollView);
		createBackToTopLink(mNewsBackTop, mScrollView);
		
		mNotificationsTitle = (TextView)view.findViewById(R.id.notifications_title);
		mNotificationsLink = (TextView)view.findViewById(R.id.link_notifications);
		mNotificationsBackTop = (TextView)view.findViewById(R.id.back_top_notifications);
		createLink(mNotificationsLink, R.string.help_notifications_title, mNotificationsTitle, mScrollView);
        createBackToTopLink(mNotificationsBackTop, mScrollView);
		
		mWatchlistTitle = (TextView)view.findViewById(R.id.watchlist_title);
		mWatchlistLink = (TextView)view.findViewById(R.id.link_watchlist);
		mWatchlistBackTop = (TextView)view.findViewById(R.id.back_top_watchlist);
		createLink(mWatchlistLink, R.string.help_watchlist_title, mWatchlistTitle, mScrollView);
		createBackToTopLink(mWatchlistBackTop, mScrollView);
		
		mFavoriteTeamsTitle = (TextView)view.findViewById(R.id.favorite_teams_title);
		mFavoriteTeamsLink = (TextView)view.findViewById(R.id.link_favorite_teams);
		mFavoriteTeamsBackTop = (TextView)view.findViewById(R.id.back_top_favorite_teams);
		createLink(mFavoriteTeamsLink, R.string.help_favorite_teams_title, mFavoriteTeamsTitle, mScrollView);
		createBackToTopLink(mFavoriteTeamsBackTop, mScrollView);
		
		// check lineups
		if (!BaseApplication.getConfig().lineupsSupported()) {
			
			// This replaces the match details text already set above with a variant that leaves
			// out lineups.
			mMatchDetailsText.setText(Html.fromHtml(mContext.getString(R.string.help_match_details_text_no_lineups)));
			mLineupText.setVisibility(View.GONE);
			
			mLineupImage = (ImageView)view.findViewById(R.id.help_lineup_image);
			mLineupImage.setVisibility(View.GONE);
		}
		
		// check if is league
		if (!BaseApplication.getConfig().isLeague()) {
			
			// The ranking title and image are looked up straight from the view here because no
			// field holds the image.
			mRankingText.setVisibility(View.GONE);
			mRankingBackTop.setVisibility(View.GONE);
			mRankingLink.setVisibility(View.GONE);
			view.findViewById(R.id.ranking_title).setVisibility(View.GONE);
			view.findViewById(R.id.ranking_image).setVisibility(View.GONE);
		}
		
		// The upgrade screens are visible only when the notifications purchase has been made, and
		// are hidden otherwise.
		int visibility = View.VISIBLE;
		if (!IabStatusHelper.getInstance(mContext).purchasedNotifications()) {
			visibility = View.GONE; 
		}
		
		// intro upgrades
		mScreenUpgrades = view.findViewById(R.id.screen_upgrades);
		mScreenLinksUpgrades = view.findViewById(R.id.screen_links_upgrades);
		mScreenUpgrades.setVisibility(visibility);
		mScreenLinksUpgrades.setVisibility(visibility);
		
		return view;
	}
	
	/**
	 * Underlines the resource title and makes a tap scroll the scroll view so that the target
	 * view's top sits at the top of the viewport.
	 */
	private void createLink(TextView link, int titleId, final View linkToView, final ScrollView scrollView) {
		String title = mContext.getString(titleId);
		SpannableString content = new SpannableString(title);
		// The span covers the whole title, from 0 to its length, with no flags.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		link.setText(content);
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The offset is computed at tap time rather than when the link is created, because
				// during createView nothing is laid out yet and getTop would return 0.
				scrollView.scrollTo(0, getRelativeTop(linkToView, scrollView));
			}
		});
	}
	
	private void createBackToTopLink(TextView link, final ScrollView scrollView) {
		String title = mContext.getString(R.string.help_back_to_top);
		SpannableString content = new SpannableString(title);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		link.setText(content);
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// scrollTo jumps straight to the top with no animation.
				scrollView.scrollTo(0, 0);
			}
		});
	}
	
	/**
	 * Walks up the layout hierarchy to calculate the vertical pixel distance
	 * from the top of the view to its ancestor.
	 *
	 * Recurses up the view hierarchy until the direct parent is the ancestor.
	 *
	 * @param view a view that is a (possibly indirect) child view of the ancestor specified
	 * @param ancestor the view that is an ancestor of the view specified.
	 * @return relative top distance in pixels
	 */
	private int getRelativeTop(View view, View ancestor) {
		// Example: a title with top 40 inside a layout with top 300, which sits inside a child of
		// the scroll view with top 0, yields 40 + 300 + 0 = 340.
		if (view.getParent() == ancestor) {
			return view.getTop();
		}
		
		// Each level adds its own top inside its parent, so the sum is the offset inside the
		// ancestor.
		return view.getTop() + getRelativeTop((View) view.getParent(), ancestor);
	}
}
