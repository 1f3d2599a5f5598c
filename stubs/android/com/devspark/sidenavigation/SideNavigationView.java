// Stand-in for the side-navigation library's SideNavigationView: a side menu, inflated from
// layout side_navigation_left, that lists the items of a menu resource and reports item clicks to
// an ISideNavigationCallback.
package com.devspark.sidenavigation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Side menu shown over the activity content. The menu, its shadow and the dimmed area beside it
 * start hidden; {@link #showMenu()} shows them, a click on the dimmed area or on an item hides
 * them again.
 */
public class SideNavigationView extends LinearLayout {

    /**
     * The side of the screen the menu belongs to.
     */
    public enum Mode {
        LEFT, RIGHT
    }

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    /**
     * One item of the menu resource.
     */
    private static class MenuItem {
        int id;
        String title;
        int icon;
    }

    private View mOutsideView;
    private View mMenuView;
    private View mShadowView;
    private ListView mListView;
    private ISideNavigationCallback mCallback;
    private Mode mMode = Mode.LEFT;

    public SideNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.side_navigation_left, this, true);
        mOutsideView = findViewById(R.id.side_navigation_outside_view);
        mMenuView = findViewById(R.id.side_navigation_menu);
        mShadowView = findViewById(R.id.shadow);
        mListView = (ListView) findViewById(R.id.side_navigation_listview);

        mOutsideView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = (MenuItem) parent.getItemAtPosition(position);
                // Called with no null check, so a callback must be set before any item is clicked;
                // the library skips the call when none is set.
                mCallback.onSideNavigationItemClick(item.id);
                hideMenu();
            }
        });
    }

    /**
     * Replaces the listed items with the {@code <item>} elements of the given menu resource.
     */
    public void setMenuItems(int menuResId) {
        List<MenuItem> items = parseMenu(menuResId);
        mListView.setAdapter(new ArrayAdapter<MenuItem>(getContext(), R.layout.side_navigation_item, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView;
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.side_navigation_item, parent, false);
                }
                MenuItem item = getItem(position);
                ImageView icon = (ImageView) view.findViewById(R.id.side_navigation_item_icon);
                TextView text = (TextView) view.findViewById(R.id.side_navigation_item_text);
                icon.setImageResource(item.icon);
                text.setText(item.title);
                return view;
            }
        });
    }

    public void setMenuClickCallback(ISideNavigationCallback callback) {
        mCallback = callback;
    }

    /**
     * Only {@link Mode#LEFT} has a layout here; the mode is kept but does not change the views.
     */
    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Shows the views at once; the library also animates them, sliding the menu in from its side
     * and fading in the dimmed area.
     */
    public void showMenu() {
        mOutsideView.setVisibility(View.VISIBLE);
        mMenuView.setVisibility(View.VISIBLE);
        mShadowView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides at once, with none of the library's slide-out animation.
     */
    public void hideMenu() {
        mOutsideView.setVisibility(View.GONE);
        mMenuView.setVisibility(View.GONE);
        mShadowView.setVisibility(View.GONE);
    }

    public void toggleMenu() {
        if (isShown()) {
            hideMenu();
        } else {
            showMenu();
        }
    }

    /**
     * Unlike {@link View#isShown()}, this tells whether the menu is open.
     */
    @Override
    public boolean isShown() {
        return mMenuView.getVisibility() == View.VISIBLE;
    }

    private List<MenuItem> parseMenu(int menuResId) {
        List<MenuItem> items = new ArrayList<MenuItem>();
        XmlResourceParser parser = getResources().getXml(menuResId);
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    MenuItem item = new MenuItem();
                    item.id = parser.getAttributeResourceValue(ANDROID_NAMESPACE, "id", 0);
                    int titleRes = parser.getAttributeResourceValue(ANDROID_NAMESPACE, "title", 0);
                    item.title = titleRes != 0 ? getResources().getString(titleRes)
                            : parser.getAttributeValue(ANDROID_NAMESPACE, "title");
                    item.icon = parser.getAttributeResourceValue(ANDROID_NAMESPACE, "icon", 0);
                    items.add(item);
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException("Cannot read menu resource " + menuResId, e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read menu resource " + menuResId, e);
        } finally {
            parser.close();
        }
        return items;
    }
}
