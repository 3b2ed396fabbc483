/*
 * Shows the attachments of one Entity as a list of rows and lets the user open or keep each
 * downloaded file. onActivityCreated gets the attachment service, task manager and configuration
 * from FWController and finds the container views, so it must run before showAttachments uses
 * them. Each row's clickable views carry the attachment reference in their tag, and the listener
 * classes hand the view back to openAttachment or removeAttachment to recover it. While resumed
 * the fragment is registered with the attachment service, and each download callback re-runs
 * showAttachments on the UI thread, so a row changes from a downloading label to an openable
 * entry.
 */
package com.zenvolio.service.taskmanager.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvolio.service.FWController;
import com.zenvolio.service.R;
import com.zenvolio.service.attachments.AttachmentListener;
import com.zenvolio.service.attachments.AttachmentService;
import com.zenvolio.service.model.attachments.Attachment;
import com.zenvolio.service.model.taskmanager.Entity;
import com.zenvolio.service.taskmanager.TaskManagerComponents;
import com.zenvolio.service.taskmanager.TaskManagerService;
import com.zenvolio.service.taskmanager.configuration.TaskManagerConfiguration;
import com.zenvolio.service.util.intent.IntentUtil;
import com.zenvolio.service.util.service.BaseFragment;

import java.util.List;

public class AttachmentsFragment extends BaseFragment implements AttachmentListener {

    /**
     * Set through the constructor or setEntity; showAttachments reads it directly, so it must be
     * non-null before that is called.
     */
    private Entity entity;

    private TaskManagerComponents tripManager;
    private AttachmentService attachmentManager;
    private TaskManagerConfiguration configManager;

    private LinearLayout attachmentsContainer;
    private LinearLayout attachmentsList;


    public AttachmentsFragment() {

    }

    public AttachmentsFragment(Entity entity) {
        this.entity = entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        attachmentManager = FWController.getInstance().getAttachmentService();
        tripManager = (TaskManagerComponents) FWController.getInstance().getTaskManager();
        // The same task manager object is cast to both TaskManagerComponents and
        // TaskManagerService, so it must implement both or a ClassCastException is thrown.
        configManager = ((TaskManagerService) tripManager).getConfiguration();

        attachmentsContainer = (LinearLayout) getView().findViewById(
                R.id.attachmentsContainer);
        attachmentsList = (LinearLayout) getView().findViewById(
                R.id.attachmentsListLayout);

        // If the entity only arrives later through setEntity, no downloads are prioritized for it.
        if(entity != null) {
            attachmentManager.prioritizeDownloads(entity.getAttachmentReferences());
        }
    }

    /**
     * Rebuilds the list from scratch. A reference list that is null or empty hides the whole
     * container. Otherwise one row is inflated per reference. A downloaded reference gets its file
     * name and click listeners. Any other reference shows a downloading label with no listeners
     * until a later download callback rebuilds the list.
     */
    public void showAttachments() {
        List<String> attachmentReferences = entity.getAttachmentReferences();

        if (attachmentReferences != null && !attachmentReferences.isEmpty()) {
            attachmentsContainer.setVisibility(View.VISIBLE);
            attachmentsList.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // Clearing first stops repeated calls from appending rows; with two references, three
            // refreshes still leave exactly two rows.
            attachmentsList.removeAllViews();

            for (String attachment : attachmentReferences) {
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(
                                android.content.Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout rowView = (LinearLayout) inflater.inflate(
                        R.layout.attachment_entry, null);

                TextView desc = (TextView) rowView
                        .findViewWithTag("attachmentDescription");

                if (attachmentManager.hasDownloadedFiles(attachment)) {
                    Attachment a = attachmentManager.loadAttachment(attachment);
                    desc.setText(a.getFileName());
                    desc.setTextColor(getResources().getColor(
                            R.color.white));
                    // The tag is the only link from a clicked view back to its attachment; the
                    // shared listeners rely on it.
                    desc.setTag(attachment);
                    desc.setOnClickListener(new AttachmentOpenClickListener(this));

                    ImageButton action = (ImageButton) rowView
                            .findViewWithTag("attachmentAction");
                    action.setTag(attachment);
                    action.setOnClickListener(new AttachmentActionClickListener(this));

                    // The keep button is shown only when the configuration allows keeping and this
                    // attachment is not already kept; otherwise the button keeps the visibility
                    // set by the layout.
                    if (configManager.isAllowKeepAttachments()
                            && !attachmentManager.isKeptAttachment(attachment)) {
                        ImageButton keep = (ImageButton) rowView
                                .findViewWithTag("attachmentKeep");
                        keep.setTag(attachment);
                        keep.setOnClickListener(new AttachmentKeepClickListener(this));
                        keep.setVisibility(View.VISIBLE);
                    }
                } else {
                    desc.setText(R.string.attachmentDownloading);
                }

                attachmentsList.addView(rowView);
            }
        } else {
            attachmentsContainer.setVisibility(View.GONE);
        }
    }


    /**
     * Does nothing until the tagged attachment's files are downloaded. PDFs open through
     * IntentUtil.openPdf and any image/ MIME type through openCaptureImage; for example, image/png
     * takes the second branch, while a text/plain file matches neither branch and nothing opens.
     */
    public void openAttachment(View sourceView) {
        String attachmentId = (String) sourceView.getTag();

        if (attachmentManager.hasDownloadedFiles(attachmentId)) {
            Attachment a = attachmentManager.loadAttachment(attachmentId);
            if ("application/pdf".equals(a.getMimeType())) {
                IntentUtil.openPdf(getActivity().getApplicationContext(), a.getFilePath());
            } else if (a.getMimeType().startsWith("image/")) {
                IntentUtil.openCaptureImage(getActivity().getApplicationContext(), a.getFilePath());
            }
        }
    }

    /**
     * Records the tagged attachment as kept, then hides the clicked keep button so this row no
     * longer offers it.
     */
    public void removeAttachment(View sourceView) {
        String attachmentId = (String) sourceView.getTag();

        attachmentManager.keepAttachmentFile(attachmentId);

        sourceView.setVisibility(View.GONE);
    }


    @Override
    public void attachmentDownloaded(Attachment a) {
        // runOnUiThread posts the rebuild so the views are changed only on the UI thread,
        // whichever thread delivers the callback.
        getActivity().runOnUiThread(new AttachmentsRefreshRunnable(this));
    }


    @Override
    public void onResume() {
        super.onResume();

        // attachmentManager stays null until onActivityCreated runs, hence the guard; the
        // registration lasts until onPause.
        if (attachmentManager != null) {
            attachmentManager.addListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (attachmentManager != null) {
            attachmentManager.removeListener(this);
        }
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public int getSubtitleResId() {
        return 0;
    }

}
