/*
 * Handles taps in the file list. While the adapter's items are disabled, as during movement in
 * safe mode, taps are ignored; otherwise the tapped entry goes to navigateTo, which opens it only
 * if it is a directory.
 */
package com.zenvolio.service.util.io;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;

class FileItemClickListener implements AdapterView.OnItemClickListener {

    FileItemClickListener(FileChooserFragment chooser, ListView listview) {
        this.chooser = chooser;
        listView = listview;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (chooser.fileAdapter.isItemsEnabled()) {
            chooser.navigateTo((File) parent.getItemAtPosition(position));
            listView.setItemChecked(-1, true);
        }
    }
    final FileChooserFragment chooser;
    final ListView listView;
}
