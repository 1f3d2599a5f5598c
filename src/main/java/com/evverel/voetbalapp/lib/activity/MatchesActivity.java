/*
 * Runs the matches screen: it hosts a MatchesFragment, tracks the id of the selected playround,
 * and offers two dialogs, one to pick a playround and one to manage the watchlist of matches. The
 * playround list is read once from the database in onCreate and backs both the picker and the id
 * lookups. Picking a playround stores its id and calls refresh, which starts MatchesService with
 * that playround and its competition, and then tells the registered listener. The selected id is
 * kept across recreation through the saved instance state.
 */
package com.evverel.voetbalapp.lib.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evverel.voetbalapp.lib.BaseApplication;
import com.evverel.voetbalapp.lib.R;
import com.evverel.voetbalapp.lib.database.DatabaseAdapter;
import com.evverel.voetbalapp.lib.fragment.MatchesFragment;
import com.evverel.voetbalapp.lib.model.Match;
import com.evverel.voetbalapp.lib.model.Playround;
import com.evverel.voetbalapp.lib.notification.NotificationHelper;
import com.evverel.voetbalapp.lib.notification.Watchlist;
import com.evverel.voetbalapp.lib.service.MatchesService;
import com.evverel.voetbalapp.lib.util.OneTimeMessageHelper;
import com.evverel.voetbalapp.lib.util.PlayroundLabelUtil;

import java.util.ArrayList;
import java.util.List;

public class MatchesActivity extends BaseAdsActivity {

	/**
	 * Receives the new playround id after a pick in the dialog; set through
	 * setOnSelectedPlayroundChangedListener.
	 */
	private OnSelectPlayroundChangedListener mOnSelectedPlayroundListener;
	
	protected ImageView mSelectPlayroundView;
	
	private List<Playround> mPlayrounds;
	
	/**
	 * Id of the selected playround, compared against Playround.getId() in getPlayroundIndex.
	 */
	private String mSelectedPlayround;
	
	protected ImageView mWatchlistIcon;

	public MatchesActivity() {
        super(R.string.matches);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new OneTimeMessageHelper(this).showUpdateChangesOnce();

		// Loaded once here; the picker dialog, getPlayroundIndex and getPlayroundById all work on
		// this same list.
		mPlayrounds = DatabaseAdapter.getInstance().getPlayrounds();
		
		// On first creation the fragment is added; after recreation the fragment manager brings it
		// back, so only the saved playround id has to be restored.
		if(savedInstanceState == null) {
			setContentFragment(new MatchesFragment(), "matches");
		} else {
			mSelectedPlayround = savedInstanceState.getString("mSelectedPlayround");
		}
		
		// Falls back to the application's current playround when nothing was saved, so the picker
		// and refresh always have an id to work with.
		if(mSelectedPlayround == null) {
			mSelectedPlayround = BaseApplication.getContext().getCurrentPlayround();
		}
		
		mSelectPlayroundView = (ImageView) findViewById(R.id.selectPlayround);
		mSelectPlayroundView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelectPlayroundDialog();
			}
		});
		showSelectPlayroundIcon();
		
		NotificationHelper notificationHelper = NotificationHelper.getInstance(this);
		
		mWatchlistIcon = (ImageView) findViewById(R.id.watchlist);
		mWatchlistIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showWatchlistDialog();
			}
		});
		// The watchlist icon is visible only while notifications are enabled.
		if(notificationHelper.notificationsEnabled()) {
			showWatchlistIcon();
		} else {
			hideWatchlistIcon();
		}
	}
	
	public void setOnSelectedPlayroundChangedListener(OnSelectPlayroundChangedListener listener) {
		mOnSelectedPlayroundListener = listener;
	}
	
	public void showSelectPlayroundIcon() {
		mSelectPlayroundView.setVisibility(View.VISIBLE);
	}
	
	public void hideSelectPlayroundIcon() {
		mSelectPlayroundView.setVisibility(View.GONE);
	}
	
	public void showWatchlistIcon() {
		mWatchlistIcon.setVisibility(View.VISIBLE);
	}
	
	public void hideWatchlistIcon() {
		mWatchlistIcon.setVisibility(View.GONE);
	}
	
	public void showSelectPlayroundDialog() {
		final ListAdapter adapter = new PlayroundListAdapter(this, android.R.layout.simple_list_item_checked, mPlayrounds);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_playround));
        // The pre-checked row comes from getPlayroundIndex, so an id that is not in the list
        // checks the first row.
        builder.setSingleChoiceItems(adapter, getPlayroundIndex(getSelectedPlayround()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            	Playround playround = (Playround) adapter.getItem(item);
            	// setSelectedPlayround starts the refresh before the listener hears of the change.
            	setSelectedPlayround(playround.getId());
            	mOnSelectedPlayroundListener.onSelectedPlayroundChanged(playround.getId());
            	dialog.dismiss();
            }
        });
        builder.create().show();
	}
	
	public void showWatchlistDialog() {
		final Watchlist watchlist = Watchlist.getInstance();
		// Copied into a list so each dialog row index maps to one match, even while matches are
		// removed from the watchlist below.
		final List<Match> matches = new ArrayList<Match>(watchlist.getMatches());
		
		final CharSequence[] items = new CharSequence[matches.size()];
		
		int i = 0;
		for(Match match : matches) {
			Spannable span = new SpannableString(match.getHomeTeam() + " - " + match.getAwayTeam());
			// Shrinks each "home - away" label to 80% of the normal text size.
			span.setSpan(new RelativeSizeSpan(0.80f), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			items[i] = span;
			i++;
		}
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.watchlist);
        
        
        if(matches.size() > 0) {
        	// Tracks the checked rows by index; passing null as the initial checks leaves every
        	// row unchecked, matching this all-false array.
        	final boolean[] state = new boolean[matches.size()];
        	builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					state[which] = isChecked;
				}
            });

        	builder.setNeutralButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
				public void onClick(DialogInterface dialog, int which) {
                	// Removes only the checked matches, looking each one up by its row index in
                	// the copied list.
                	for(int i = 0; i < matches.size(); i++) {
                		if(state[i]) {
                			Match match = matches.get(i);
                			watchlist.removeMatch(match);
                		}
                	}
                }
            });
        	builder.setNegativeButton(getString(R.string.delete_all), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					watchlist.clear();
				}
            });
        } else {
        	// With no matches the dialog shows only a message and offers no delete buttons.
        	builder.setMessage(getString(R.string.watchlist_empty));
        }
        builder.create().show();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mSelectedPlayround", mSelectedPlayround);
	}
	
	@Override
	public void refresh() {
		Intent service = new Intent(this, MatchesService.class);
		
		// Example: with playrounds loaded but an unknown selected id, the first playround's
		// competition is sent; only an empty list keeps the main competition.
		Playround playround = getPlayroundById(mSelectedPlayround);
    	int competitionId = BaseApplication.getContext().getMainCompetition();
    	if(playround != null) {
    		competitionId = playround.getCompetitionId();
    	}
    	
    	service.putExtra("playround", mSelectedPlayround);
    	service.putExtra("competition", competitionId);
    	startService(service);
	}

	public void setSelectedPlayround(String selectedPlayround) {
		mSelectedPlayround = selectedPlayround;
		refresh();
	}

	public String getSelectedPlayround() {
		return mSelectedPlayround;
	}

	public List<Playround> getPlayrounds() {
		return mPlayrounds;
	}
	
	/**
	 * Linear search by id; returns 0 when nothing matches, including for a null id, so callers
	 * land on the first entry instead of getting -1.
	 */
	public int getPlayroundIndex(String playroundId) {
		for(int i = 0; i < mPlayrounds.size(); i++) {
			if(mPlayrounds.get(i).getId().equals(playroundId)) {
				return i;
			}
		}
		return 0;
	}
	
	public Playround getPlayroundById(String playroundId) {
		// Returns null only for an empty list; otherwise the 0 fallback of getPlayroundIndex means
		// some playround is always returned.
		return mPlayrounds.size() == 0 ? null : mPlayrounds.get(getPlayroundIndex(playroundId));
	}
	
	/**
	 * Implemented by code that must react to a new playround choice; called from the picker dialog
	 * after the selection is stored.
	 */
	public interface OnSelectPlayroundChangedListener {
		public void onSelectedPlayroundChanged(String playroundId);
	}
	
	/**
	 * Renders each playround in the picker with the label from PlayroundLabelUtil instead of the
	 * default toString() text of ArrayAdapter.
	 */
	public class PlayroundListAdapter extends ArrayAdapter<Playround> {

	    private Context mContext;
	    private int mTextViewResourceId;
	    private PlayroundLabelUtil mPlayroundLabelUtil;
	    
	    public PlayroundListAdapter(Context context, int textViewResourceId, List<Playround> items) {
	        super(context, textViewResourceId, items);
	        mContext = context;
	        mTextViewResourceId = textViewResourceId;
	        mPlayroundLabelUtil = new PlayroundLabelUtil(context);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = convertView;

	        // Reuses the recycled row when one is given and inflates the layout only otherwise.
	        if (view == null) {
	            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            view = inflater.inflate(mTextViewResourceId, null);
	        }

	        final Playround item = getItem(position);
	        if (item != null) {          
	            TextView itemView = (TextView) view.findViewById(android.R.id.text1);
	            // Sets the label only when the layout has a text1 view, which
	            // android.R.layout.simple_list_item_checked provides.
	            if (itemView != null) {
	            	itemView.setText(mPlayroundLabelUtil.getPlayroundLabel(item));  
	            }
	        }

	        return view;
	    }
	}
}
