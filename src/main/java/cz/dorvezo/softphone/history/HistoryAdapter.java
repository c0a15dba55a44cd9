/*
 * Binds each group of a CallLogModel to a history_item row: checkbox, asynchronously loaded
 * avatar, name, call description and info button. The checked rows are kept as positions in a set
 * that the edit-mode host reads through getSelectedEvents, and leaving edit mode clears them. A
 * row tap either reports a call for its position or toggles the row's selection, then redraws the
 * list and tells the listener.
 */
package cz.dorvezo.softphone.history;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import cz.dorvezo.app.Application;
import cz.dorvezo.imageloader.ImageLoader;
import cz.dorvezo.libsoftphone.event.RemoteUser;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.softphone.app.EditModeFragment;
import cz.dorvezo.softphone.history.model.CallLogGroup;
import cz.dorvezo.softphone.history.model.CallLogModel;

import java.util.Set;
import java.util.TreeSet;

/**
 * The rows of the history list. A tap calls the party back, or in edit mode checks the row; the
 * info button asks for the row's details.
 */
public class HistoryAdapter extends BaseAdapter implements EditModeFragment.EditModeAdapter {
    public interface Listener {
        void onRowCallClicked(int position);

        void onRowInfoClicked(int position);

        void onRowCheckedChanged(int position, boolean checked);
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final CallLogModel mModel;
    private final Listener mListener;
    private final boolean mShowInfo;
    /**
     * Row positions of the checked rows, kept ascending by the TreeSet. They index the model's
     * groups as they stand now.
     */
    private final Set<Integer> mSelectedEvents = new TreeSet<>();
    private final ImageLoader mImageLoader;
    private boolean mEditMode;

    /**
     * @param editMode Whether the list starts in edit mode
     * @param showInfo Whether the rows offer their details
     */
    public HistoryAdapter(Context context, LayoutInflater inflater, CallLogModel model, Listener listener,
                          boolean editMode, boolean showInfo) {
        mContext = context;
        mInflater = inflater;
        mModel = model;
        mListener = listener;
        mEditMode = editMode;
        mShowInfo = showInfo;
        mImageLoader = new ImageLoader(Glide.with(context));
        Application.onFlushCache.add(this);
    }

    @Override
    public int getCount() {
        return mModel.getCount();
    }

    @Override
    public CallLogGroup getItem(int position) {
        return mModel.getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row's place and not its calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds another row's state, so every view in it is reset below.
        View row = convertView != null ? convertView : mInflater.inflate(R.layout.history_item, parent, false);
        CallLogGroup group = getItem(position);
        CheckBox check = row.findViewById(R.id.history_item_check);
        check.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        check.setChecked(mSelectedEvents.contains(position));

        // The party's avatar when its contact has one; a recycled row shows only its own party's.
        ImageView avatar = row.findViewById(R.id.history_item_avatar);
        avatar.setTag(group.getUri());
        avatar.setImageResource(R.drawable.image_placeholder);
        mImageLoader.loadStreamPartyAvatar(new RemoteUser(group.getUri(), group.getDisplayName()).toStreamParty(), false, bitmap -> {
            // The tag check drops a bitmap that arrives after the row was bound to another party.
            // A null bitmap leaves the placeholder set above.
            if (bitmap != null && group.getUri().equals(avatar.getTag())) {
                avatar.setImageBitmap(bitmap);
            }
        });

        TextView name = row.findViewById(R.id.history_item_name);
        name.setText(group.getTitle());
        // Bold marks a missed call newer than the last-seen timestamp, as decided by the model's
        // isNew.
        name.setTypeface(null, mModel.isNew(position) ? Typeface.BOLD : Typeface.NORMAL);
        String detail = HistoryUtil.describeCall(mContext, group.getIncoming(), group.getMissed(),
                group.getRecorded(), group.getTimestamp());
        // A group of three calls shows the description followed by " (3)", and a single call shows
        // the description alone.
        int count = group.getEventIds().length;
        ((TextView) row.findViewById(R.id.history_item_detail)).setText(count > 1 ? detail + " (" + count + ")" : detail);

        View info = row.findViewById(R.id.history_item_info);
        // The info button hides in edit mode even when showInfo is true.
        info.setVisibility(mShowInfo && !mEditMode ? View.VISIBLE : View.GONE);
        // The listeners are set again on each bind, so the captured position is always this row's
        // current one.
        info.setOnClickListener(v -> mListener.onRowInfoClicked(position));
        row.setOnClickListener(v -> {
            if (!mEditMode) {
                mListener.onRowCallClicked(position);
                return;
            }
            // remove returns true when the row was checked, so checked holds the new state: a
            // checked row becomes unchecked and an unchecked one is added.
            boolean checked = !mSelectedEvents.remove(position);
            if (checked) {
                mSelectedEvents.add(position);
            }
            // The list is redrawn first so that the checkbox shows the new state before the
            // listener hears of it.
            notifyDataSetChanged();
            mListener.onRowCheckedChanged(position, checked);
        });
        return row;
    }

    /** The positions of the checked rows. */
    @Override
    public Set<Integer> getSelectedEvents() {
        // The live set is returned, so callers see later changes and can alter the selection.
        return mSelectedEvents;
    }

    @Override
    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        // Leaving edit mode drops every selection, while entering it keeps the set as it is.
        if (!editMode) {
            mSelectedEvents.clear();
        }
        notifyDataSetChanged();
    }
}
