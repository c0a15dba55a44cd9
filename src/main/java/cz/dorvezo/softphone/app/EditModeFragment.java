package cz.dorvezo.softphone.app;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import cz.dorvezo.gui.softphone.R;

import java.util.Set;

/**
 * A home tab whose list can be searched, and whose rows can be checked in an edit mode and
 * deleted together. The options menu offers the search and the edit mode, and in edit mode the
 * deletion of the checked rows.
 */
public abstract class EditModeFragment extends HomeFragment {
    public interface EditModeAdapter {
        /** The positions of the checked rows. */
        Set<Integer> getSelectedEvents();

        boolean isEditMode();

        void setEditMode(boolean editMode);
    }

    public interface OnCheckedChangedListener {
        void onGroupCheckedChanged(boolean checked);
    }

    private static final int MENU_GROUP_EDIT = 0x10000;
    private static final int MENU_SEARCH = 0x10001;
    private static final int MENU_EDIT = 0x10002;
    private static final int MENU_DELETE = 0x10003;
    private static final int MENU_DONE = 0x10004;

    /** Told when a row is checked or unchecked; by default the menu follows the selection. */
    protected OnCheckedChangedListener onCheckedChangedListener = checked -> invalidateMenu();

    public abstract EditModeAdapter getAdapter();

    public abstract int getEditModeType();

    public abstract Object getEventForId(int position);

    public abstract void deleteSelectedItems();

    public abstract void updateQueryString(String s);

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getView() != null && getAdapter().isEditMode()) {
            menu.add(MENU_GROUP_EDIT, MENU_DELETE, 0, R.string.edit_mode_delete)
                    .setEnabled(!getAdapter().getSelectedEvents().isEmpty());
            menu.add(MENU_GROUP_EDIT, MENU_DONE, 0, R.string.edit_mode_done);
        } else {
            SearchView search = new SearchView(requireContext());
            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    updateQueryString(query);
                    return true;
                }
            });
            menu.add(MENU_GROUP_EDIT, MENU_SEARCH, 0, R.string.search)
                    .setActionView(search)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            menu.add(MENU_GROUP_EDIT, MENU_EDIT, 0, R.string.edit_mode_select);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_EDIT:
                getAdapter().setEditMode(true);
                invalidateMenu();
                return true;
            case MENU_DONE:
                exitEditMode();
                return true;
            case MENU_DELETE:
                createDeleteDialog().show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Asks before the checked rows are deleted. */
    protected AlertDialog.Builder createDeleteDialog() {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete_selected_items)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    deleteSelectedItems();
                    exitEditMode();
                })
                .setNegativeButton(R.string.cancel, null);
    }

    /** Leaves edit mode, unchecking every row. */
    public void exitEditMode() {
        getAdapter().setEditMode(false);
        invalidateMenu();
    }

    /** The back press leaves edit mode first. */
    @Override
    public boolean onBackPressed() {
        if (getView() != null && getAdapter().isEditMode()) {
            exitEditMode();
            return true;
        }
        return super.onBackPressed();
    }

    private void invalidateMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }
}
