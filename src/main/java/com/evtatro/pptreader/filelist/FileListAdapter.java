/*
 * Backs a RecyclerView list of presentation files that can have ad rows mixed in, and handles each
 * row's long-press menu for rename, share, delete and details. setFiles takes the list, then
 * refresh reads the stored sort type, strips the ad rows, sorts the files and re-inserts ads at
 * fixed spacing before notifying the view. Files and ads share one list, so every position,
 * including those used to delete or open a file, counts ad rows. The rename, delete and details
 * dialogs share one dialog field, so only one of them can be open at a time. Outcomes go back to
 * the host through FileActionListener.
 */
package com.evtatro.pptreader.filelist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evtatro.pptreader.LApplication;
import com.evtatro.pptreader.model.PageIndex;
import com.evtatro.pptreader.model.SlideInfo;
import com.evtatro.pptreader.model.ViewState;
import com.evtatro.pptreader.prefs.Prefs;
import com.evtatro.pptreader.utils.AdIconList;
import com.evtatro.pptreader.utils.AppUtils;
import com.evtatro.pptreader.utils.ToastUtils;
import com.evtatro.pptreader.ppt.pptx.viewer.slides.pptviwer.reader.presentations.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Each row is a ViewState whose getViewType() value is the view type: 0 is a file row
 * and 1 is an ad row. Ad rows are stored in the same list as the files, so positions count ads
 * too.
 */
public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FileListAdapter";

    private final LayoutInflater inflater;
    /**
     * Holds file rows and ad rows together; insertAds and removeAds change it in place, so the
     * caller's list changes too.
     */
    private List<ViewState> files;
    /**
     * When true, refresh re-inserts ad rows after each sort; insertAds also sets it to true.
     */
    private boolean adsEnabled;
    /**
     * List index where the first ad row is inserted; if it is not below the file count, no ads are
     * added.
     */
    private long firstAdPosition;
    /**
     * Number of file rows placed between two ad rows after the first ad.
     */
    private long adInterval;
    private final Activity activity;
    private final FileActionListener listener;
    /**
     * Shared by the rename, delete and details dialogs; each one returns early while it is
     * showing.
     */
    private AlertDialog dialog;
    /**
     * Kept apart from dialog so that the long-press menu only blocks a second menu.
     */
    private AlertDialog menuDialog;
    /**
     * Suffix from the last dot of the title being renamed, including the dot, such as ".pptx";
     * renameFile sets it to "" when there is none.
     */
    private String fileExtension;
    /**
     * Set by insertAds and cleared by removeAds, so ads are added once per sort.
     */
    private boolean adsInserted;
    /**
     * Cached for the comparator in refresh: 101 name, 102 modified time, 103 size.
     */
    private int sortType;
    private final InputMethodManager inputMethodManager;
    /**
     * When true, refresh uses the name order whatever the stored preference is.
     */
    private boolean forceDefaultSort;

    public FileListAdapter(Activity activity, FileActionListener listener, long firstAdPosition, long adInterval) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.listener = listener;
        this.firstAdPosition = firstAdPosition;
        this.adInterval = adInterval;
        // Taken from the application context and used to hide the keyboard when a rename is done.
        inputMethodManager = (InputMethodManager) LApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public int getItemCount() {
        if (files != null) return files.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own stored type decides which holder onCreateViewHolder builds.
        if (files != null)
            return files.get(position).getViewType();

        return 0;
    }

    /**
     * Matches on title only, and any row whose lookup throws is skipped.
     */
    public int indexOfFile(SlideInfo file) {
        for (int i = 0; i < files.size(); i++) {
            try {
                if (files.get(i).getInfo().getTitle().equals(file.getTitle()))
                    return i;
            } catch (Exception e) {
                //Ignore
            }
        }

        // No match also gives 0, the same result as a match at the first row.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 gets a file row; every other type gets an ad row.
        if (viewType == 0) { //Files
            View view = inflater.inflate(R.layout.item_file, parent, false);
            return new FileViewHolder(view);
        } else { //Ads
            View view = inflater.inflate(R.layout.item_ad, parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the stored view type, so an ad row is never read as a file.
        if (getItemViewType(position) == 0) {
            SlideInfo file = files.get(position).getInfo();
            FileViewHolder fileViewHolder = (FileViewHolder) holder;

            //Set padding
            if (position == 0) {
                // Only the top row gets the 12dp top padding; the others use the default top
                // padding, and all rows have no bottom padding.
                fileViewHolder.rootLayout.setPadding((int) LApplication.getContext().getResources().getDimension(R.dimen.padding_default),
                        (int) LApplication.getContext().getResources().getDimension(R.dimen.padding_12dp),
                        (int) LApplication.getContext().getResources().getDimension(R.dimen.padding_default), 0);
            } else {
                fileViewHolder.rootLayout.setPadding((int) LApplication.getContext().getResources().getDimension(R.dimen.padding_default),
                        (int) LApplication.getContext().getResources().getDimension(R.dimen.padding_default),
                        (int) LApplication.getContext().getResources().getDimension(R.dimen.padding_default), 0);
            }

            //Bind data
            fileViewHolder.nameView.setText(file.getTitle());
            fileViewHolder.pathView.setText("" + file.getPath());
            fileViewHolder.sizeView.setText(AppUtils.formatFileSize(file.getSize()));
        } else { //Ads
            try {
                // The ad icon holds a drawable resource id taken from AdIconList. If loading it
                // fails, the image is left as it was.
                PageIndex adIcon = files.get(position).getAdIcon();
                ((AdViewHolder) holder).adImage.setImageDrawable(ContextCompat.getDrawable(activity, adIcon.getDrawableId()));
            } catch (Exception e) {}
        }
    }

    /**
     * Holds the file name, path and size views; a tap opens the file through the listener, and a
     * long press opens the action menu.
     */
    class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView nameView;
        private TextView pathView;
        private TextView sizeView;
        private RelativeLayout rootLayout;

        FileViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rv_root);
            nameView = itemView.findViewById(R.id.tv_file_name);
            pathView = itemView.findViewById(R.id.tv_path);
            sizeView = itemView.findViewById(R.id.tv_size);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            //Callback to interface
            listener.onFileClick(files.get(getAdapterPosition()).getInfo());
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click follows it.
            showMenu();
            return true;
        }

        private void showMenu() {
            SlideInfo file = files.get(getAdapterPosition()).getInfo();
            // The file is read before this guard, so the menu acts on the row as it was when it
            // was pressed.
            if (menuDialog != null && menuDialog.isShowing()) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setItems(new String[]{LApplication.getContext().getString(R.string.rename),
                            LApplication.getContext().getString(R.string.share),
                            LApplication.getContext().getString(R.string.delete),
                            LApplication.getContext().getString(R.string.details)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: //Rename
                                    renameFile(file);
                                    break;
                                case 1: //Share
                                    shareFile(file);
                                    break;
                                case 2: //Delete
                                    // The position is read when the item is chosen, and
                                    // confirmDelete then keeps it until the user confirms.
                                    confirmDelete(file, FileViewHolder.this.getAdapterPosition());
                                    break;
                                case 3: //Details
                                    showDetails(file);
                                    break;
                            }
                        }
                    });

            menuDialog = builder.create();
            menuDialog.show();
        }
    }

    /**
     * Removes the row at the given position only after the file on disk is gone, then tells the
     * media scanner and the listener.
     */
    private void confirmDelete(SlideInfo file, int position) {
        if (dialog != null && dialog.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogLight);
        builder.setMessage("Are you sure want to delete this?");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Delete physical file
                File fileSource = new File(file.getPath());
                try {
                    // A failed delete is ignored when the file no longer exists, so a file removed
                    // elsewhere still leaves the list.
                    if (!fileSource.delete() && fileSource.exists()) {
                        ToastUtils.showShortToast("Could not delete the file");
                        return;
                    }
                } catch (Exception e) {}
                // files.remove and notifyItemRemoved use the same position, so the RecyclerView
                // animates the row that was taken out.
                files.remove(position);
                notifyItemRemoved(position);

                //Toast
                ToastUtils.showShortToast("Deleted");

                //Update media gallery
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileSource)));

                //Callback to interface
                listener.onFileDelete(file);
            }
        });
        builder.setNegativeButton("Cancel", null);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens a dialog with the title minus its extension, so only the base name can be edited, and
     * the extension is added back on save.
     */
    private void renameFile(SlideInfo file) {
        if (dialog != null && dialog.isShowing()) return;

        //Get dialog layout
        View renameLayout = activity.getLayoutInflater().inflate(R.layout.dialog_rename_file, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogLight);
        builder.setView(renameLayout);
        builder.setTitle("Rename file:");

        final EditText nameInput = renameLayout.findViewById(R.id.et_file_name);
        // Every character of an inserted chunk is checked, so a pasted name loses its illegal
        // characters too. Returning null keeps the input as entered.
        nameInput.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returns null for deletions, where source is empty, so the edit is left as it is.
                if (source.length() < 1) return null;

                // Characters that are refused in a file name, checked one by one against the
                // inserted range.
                String fileIllegal = "?:,\"*|/\\<>";
                StringBuilder kept = new StringBuilder();
                for (int k = start; k < end; k++) {
                    if (fileIllegal.indexOf(source.charAt(k)) < 0) kept.append(source.charAt(k));
                }
                // Pasting "a:b" keeps 2 of 3 characters, so "ab" is returned and replaces the
                // chunk; an input with nothing removed returns null.
                return kept.length() == end - start ? null : kept;
            }
        }});

        // The keyboard's Done action runs the same checks and rename as the dialog's Done button.
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String fileName = nameInput.getText().toString().trim();
                    if (fileName.isEmpty()) {
                        ToastUtils.showShortToast("Please enter a valid file name");
                        return true;
                    }
                    // fileExtension is "" when the title has no dot, so the name is used as typed.
                    if (fileExtension != null) fileName += fileExtension;

                    // An unchanged name skips the disk work and just closes the dialog.
                    if (!fileName.equals(file.getTitle())) {
                        String oldFilePath = file.getPath();
                        File oldFile = new File(file.getPath());
                        File newFile = new File(oldFile.getParent(), fileName);
                        // The exists check is skipped when only the letter case changes, because
                        // newFile may then name the same file on storage that ignores case.
                        if ((!fileName.equalsIgnoreCase(file.getTitle()) && newFile.exists()) || !oldFile.renameTo(newFile)) {
                            ToastUtils.showShortToast("Could not rename the file");
                            return true;
                        }
                        file.setTitle(newFile.getName());
                        file.setPath(newFile.getPath());
                        // Both paths are scanned so the media index drops the old name and adds
                        // the new one.
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(oldFilePath))));
                        Intent notifyIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        notifyIntent.setData(Uri.fromFile(newFile));
                        activity.sendBroadcast(notifyIntent);

                        // Re-sorts, because the new title can move the row, and re-inserts ads.
                        refresh();
                        ToastUtils.showShortToast("Renamed");

                        //Callback to interface
                        listener.onFileRename(file);
                    }

                    // The keyboard is hidden before dismiss, while the input still has a window
                    // token.
                    inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                    dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });

        String fileName = file.getTitle();
        fileExtension = "";
        // Only a dot after the first character counts: "deck.v2.pptx" gives "deck.v2" and ".pptx",
        // while ".hidden" stays whole with no extension.
        if (file.getTitle().indexOf(".") > 0) {
            fileName = file.getTitle().substring(0, file.getTitle().lastIndexOf("."));
            fileExtension = file.getTitle().substring(file.getTitle().lastIndexOf("."));
        }

        nameInput.setText(fileName);
        nameInput.setSelection(fileName.length());

        builder.setNegativeButton("Cancel", null);
        // This button is given a listener that does nothing; the real handler is set once the
        // dialog is shown.
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Ignore
            }
        });

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Opens the keyboard together with the dialog, since the input is focused for typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // getButton returns the button only after show; the click listener set there replaces the
        // default one, so the dialog stays open on an empty name or a failed rename.
        dialog.show();

        //Handle 'Done' button
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredName = nameInput.getText().toString().trim();
                if (enteredName.isEmpty()) {
                    ToastUtils.showShortToast("Please enter a valid file name");
                    return;
                }
                // Unlike the keyboard path, fileExtension is added directly; renameFile has always
                // set it, at least to "".
                String fileName = enteredName + fileExtension;

                if (!fileName.equals(file.getTitle())) {
                    String oldFilePath = file.getPath();
                    File oldFile = new File(file.getPath());
                    File newFile = new File(oldFile.getParent(), fileName);
                    if ((!fileName.equalsIgnoreCase(file.getTitle()) && newFile.exists()) || !oldFile.renameTo(newFile)) {
                        ToastUtils.showShortToast("Could not rename the file");
                        return;
                    }
                    file.setTitle(newFile.getName());
                    file.setPath(newFile.getPath());
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(oldFilePath))));
                    Intent notifyIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    notifyIntent.setData(Uri.fromFile(newFile));
                    activity.sendBroadcast(notifyIntent);

                    refresh();
                    ToastUtils.showShortToast("Renamed");

                    //Callback to interface
                    listener.onFileRename(file);
                }

                inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                dialog.dismiss();
            }
        });
    }

    private void shareFile(SlideInfo file) {
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        // Only a title ending in ".ppt" gets the ppt MIME type; every other title is sent with the
        // pptx type.
        sendIntent.setType(file.getTitle().endsWith(".ppt") ? MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt") : MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx"));
        // The URI is built by FileProvider with the authority package name plus ".provider", so it
        // must match a provider declared with that authority; the read flag lets the chosen app
        // open it.
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(file.getPath())));
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            activity.startActivity(Intent.createChooser(sendIntent, "Share File"));
        } catch (Exception e) {}
    }

    private void showDetails(SlideInfo file) {
        if (dialog != null && dialog.isShowing()) return;

        View detailsLayout = activity.getLayoutInflater().inflate(R.layout.dialog_file_details, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogLight);
        builder.setView(detailsLayout);
        builder.setTitle("Details:");

        TextView nameView = detailsLayout.findViewById(R.id.tv_file_name);
        TextView sizeView = detailsLayout.findViewById(R.id.tv_size);
        TextView dateView = detailsLayout.findViewById(R.id.tv_date_modified);
        TextView pathView = detailsLayout.findViewById(R.id.tv_path);

        nameView.setText(file.getTitle());
        sizeView.setText("" + AppUtils.formatFileSize(file.getSize()));
        // The modified value is treated as seconds and turned into milliseconds: 1500 becomes
        // 1500000.
        dateView.setText(AppUtils.formatDateTime(file.getModified() * 1000L));
        pathView.setText(file.getPath());

        builder.setPositiveButton("Close", null);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Holds one ad image; a tap or a long press both go to onAdClick, and the long press is
     * consumed.
     */
    class AdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView adImage;

        AdViewHolder(View itemView) {
            super(itemView);
            adImage = itemView.findViewById(R.id.iv_ad);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            listener.onAdClick();
        }

        @Override
        public boolean onLongClick(View view) {
            listener.onAdClick();
            return true;
        }
    }

    /**
     * A null list is replaced by an empty one so the later calls can use files without a null
     * check.
     */
    public void setFiles(List<ViewState> files, boolean adsEnabled) {
        this.files = files;
        this.adsEnabled = adsEnabled;

        if (this.files == null) this.files = new ArrayList<>();
        refresh();
    }

    public void setForceDefaultSort(boolean value) {
        forceDefaultSort = value;
    }

    public interface FileActionListener {
        void onFileClick(SlideInfo file);
        void onFileRename(SlideInfo file);
        void onFileDelete(SlideInfo file);
        void onAdClick();
    }

    /**
     * Ad rows are removed before sorting so the comparator only sees file rows; ads are then added
     * back at their fixed spacing.
     */
    public void refresh() {
        sortType = Prefs.loadInt("key_sort_type", 101);
        // forceDefaultSort overrides the stored preference with the name order.
        if (forceDefaultSort) sortType = 101;

        removeAds();
        Collections.sort(files, new Comparator<ViewState>() {
            @Override
            public int compare(ViewState p1, ViewState p2) {
                int ret = 0;
                // An unknown sort type makes every pair equal; Collections.sort is stable, so the
                // order is then left as it was.
                switch (sortType) {
                    case 101: //By name
                        // Names are compared in lower case, so "alpha.ppt" comes before
                        // "Beta.pptx".
                        ret = p1.getInfo().getTitle().toLowerCase().compareTo(p2.getInfo().getTitle().toLowerCase());
                        break;
                    case 102: //By modified time, newest first
                        // p2 minus p1 puts the larger value first, so the newest file leads.
                        ret = (int) (p2.getInfo().getModified() - p1.getInfo().getModified());
                        break;
                    case 103: //By size, largest first
                        ret = (int) (p2.getInfo().getSize() - p1.getInfo().getSize());
                        break;
                }

                return ret;
            }
        });

        // insertAds sends its own notifyDataSetChanged, so only the path without ads needs one
        // here.
        if (adsEnabled){
            insertAds();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds ad rows into the file list in place: one at firstAdPosition, then one after every
     * adInterval file rows, with icons taken from a shuffled copy of AdIconList.icons.
     */
    public void insertAds() {
        try {
            ArrayList<Integer> adIconList = new ArrayList<>(Arrays.asList(AdIconList.icons));
            // A new shuffle on each call, so the icon order changes each time the list is sorted.
            Collections.shuffle(adIconList);

            boolean firstAdInserted = false;
            long adFileCount = 0;
            int adIconIndex = 0;

            // adsInserted stops a second pass from adding more ads until removeAds clears it.
            if (!adsInserted && files != null && !files.isEmpty()) {
                for (int cnt = 0; cnt < files.size(); cnt++) {
                    //Reuse ads icon
                    if (adIconIndex == adIconList.size()) adIconIndex = 0;

                    // The loop bound reads files.size() each time, so it also covers the rows
                    // moved by each insert.
                    if (!firstAdInserted && cnt == firstAdPosition) {
                        //Ad row
                        ViewState adRow = new ViewState();
                        adRow.setViewType(1); //1 = Ads view

                        adRow.setAdIcon(new PageIndex(adIconList.get(adIconIndex)));

                        files.add(cnt, adRow);
                        adIconIndex++;
                        firstAdInserted = true;
                        // After an insert at cnt, the next pass reaches the file that was moved to
                        // cnt plus 1.
                        continue;
                    }

                    //First ad has been inserted
                    if (firstAdInserted) {
                        // With firstAdPosition 2 and adInterval 3, the list f0 f1 A f2 f3 f4 A f5
                        // f6 f7 A f8 is built: the count reaches 3 on the fourth file, and the ad
                        // goes in before that file.
                        if (adFileCount > 0 && 0 == adFileCount % adInterval) {
                            //Ad row
                            ViewState adRow = new ViewState();
                            adRow.setViewType(1); //1 = Ads view

                            adRow.setAdIcon(new PageIndex(adIconList.get(adIconIndex)));

                            files.add(cnt, adRow);
                            adIconIndex++;
                            // The file moved past this ad is not counted on this pass, so the next
                            // group again has adInterval files.
                            adFileCount = 0;
                        } else {
                            adFileCount++;
                        }
                    }
                }

                adsInserted = true;
            }
            //Notify
            notifyDataSetChanged();
            // Calling this directly also turns on ads for later refresh calls.
            adsEnabled = true;
        } catch (Exception e) {}
    }

    /**
     * Only rows marked 1 are removed, so file rows must keep a view type of 0.
     */
    private void removeAds() {
        // An iterator is used so rows can be removed while the list is walked.
        if (files != null && !files.isEmpty()) {
            Iterator<ViewState> iterator = files.iterator();
            while (iterator.hasNext()) {
                int viewType = iterator.next().getViewType();
                if (1 == viewType) iterator.remove();
            }
        }

        // Lets the next insertAds add ads again to the sorted list.
        adsInserted = false;
    }
}
