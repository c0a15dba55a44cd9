package cz.dorvezo.softphone.app;

import java.util.Set;

/**
 * A home tab whose list rows can be selected in an edit mode and deleted together.
 */
public abstract class EditModeFragment extends HomeFragment {
    public interface EditModeAdapter {
        Set<Integer> getSelectedEvents();
    }

    public interface OnCheckedChangedListener {
        void onGroupCheckedChanged(boolean checked);
    }

    protected OnCheckedChangedListener onCheckedChangedListener;

    public abstract EditModeAdapter getAdapter();

    public abstract int getEditModeType();

    public abstract Object getEventForId(int position);

    public abstract void deleteSelectedItems();

    public abstract void updateQueryString(String s);
}
