/*
 * Renders one news item, received as string arguments, as a generated HTML page in a WebView.
 * onActivityCreated parses the published time, HTML-escapes the title, text, link and image, and
 * turns line breaks in the text into paragraph breaks. It then picks font sizes by tablet size and
 * colours from resources before loading the page.
 */
package com.evverel.voetbalapp.lib.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsItemFragment extends Fragment {

	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_newsitem, container, false);
		mWebView = (WebView) view.findViewById(R.id.webview);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Fill the view
		Bundle args = getArguments();
		// The "published" value must be a decimal string of milliseconds since the epoch;
		// Long.parseLong throws NumberFormatException on a missing or non-numeric value.
		long timestamp = Long.parseLong(args.getString("published"));

		//Format the time to a human readable format
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE d MMMM HH:mm");
        String date = sdf.format(new Date(timestamp));

		String link = args.getString("link");
		String title 	  = args.getString("title");
		String description = args.getString("full_text");
		String image   	  = args.getString("image");
		String source     = args.getString("source");

        //Convert newlines to html newlines
		description = replaceNewlines(TextUtils.htmlEncode(description));

		// Tablet screens get larger header and body font sizes.
		boolean isTabletSize = BaseApplication.getContext().isTabletSize();
		String headerSize = isTabletSize ? "22px" : "14px";
		String descriptionSize = isTabletSize ? "18px" : "13px";

		// Get the webview colors from the resources
		int color = getActivity().getResources().getColor(R.color.secondary) & 0x00ffffff;
		// The mask drops the alpha byte so the format gives exactly six hex digits, e.g.
		// 0xFF336699 becomes 0x336699 and then "#336699".
		String dateColor = String.format("#%06X", color);

		color = getActivity().getResources().getColor(R.color.link) & 0x00ffffff;
		String linkColor = String.format("#%06X", color);

		// The link and source name are escaped before going into the markup; String.valueOf turns
		// a null link into the text "null".
		source = "<strong style=\"font-size: " + headerSize + ";\">"
				 + getActivity().getString(R.string.source) + ":</strong> " +
				 "<a href=\"" + TextUtils.htmlEncode(String.valueOf(link)) + "\">"
				 + TextUtils.htmlEncode(getSourceName(source)) + "</a>";

		// Add an image tag
		String imageHtml = "";
		// A null or empty image leaves imageHtml empty, so the page has no img tag.
		if (!TextUtils.isEmpty(image)) {
			imageHtml = "<img src=\"" + TextUtils.htmlEncode(image) + "\" width=\"80\" height=\"80\"/>";
		}

		// Create the HTML page
		String html = "<?xml version=\"1.0\" encoding=\"utf-8\"><html>"
            + "<head><style type=\"text/css\">body { font-size: " + descriptionSize + ";} "
			+ ".title { font-weight: bold; font-size: " + headerSize + ";} "
			+ ".date { color: " + dateColor + "; font-size: " + headerSize + ";} "
			+ ".description {font-weight: bold; } "
		    + "img {float: left; margin: 0 10px 10px 0; }"
			+ "p {margin: 10px 0 0 0; } "
		    + "a {color: " + linkColor + "; }"
		    + "</style>"
		    + "</head>"
		    + "<body>"
		    + "<div style=\"overflow: none;\">"
		    + imageHtml
		    + "<span class=\"date\">"  + date 		  + "</span><br />"
		    + "<span class=\"title\">" + TextUtils.htmlEncode(String.valueOf(title)) + "</span>"
		    + "</div>"
		    + "<p style=\"clear:both;\">" + description + "</p>"

		    + "<br />"
		    + source
		    + "<br /><br />"
		    + "</body>"
		    + "</html>";

		// Uri.encode percent-encodes the page so that characters such as # and % in it reach the
		// WebView intact.
		mWebView.loadData(Uri.encode(html), "text/html; charset=UTF-8", null);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view reference when the view is destroyed; onActivityCreated sets content only
		// after onCreateView has set it again.
		mWebView = null;
	}

	/**
	 * Replaces the newlines (including double newlines) by html tags
	 * 
	 * @param htmlString
	 * 			the text to convert
	 * @return the html lines
	 */
	private String replaceNewlines(String htmlString) {

		// Each run of one or more line breaks becomes a single paragraph break, so "a\r\n\nb"
		// becomes "a</p><p>b".
		return htmlString.replaceAll("(\\r?\\n)+", "</p><p>");
	}

	/**
	 * Get a clean source name
	 * @param source
	 * 			the source identifier
	 * @return the display name of the source
	 */
    private String getSourceName(String source)
    {
        // Three known identifiers map to display names and any other value is returned unchanged;
        // source must not be null.
        if(source.equals("nusport")) {
            return "NUsport";
        } else if(source.equals("vi")) {
            return "VI.nl";
        } else if(source.equals("fcupdate")) {
            return "FCUpdate.nl";
        }

        return source;
    }

}
