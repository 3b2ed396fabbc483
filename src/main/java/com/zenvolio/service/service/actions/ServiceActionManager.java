/*
 * A Fragment that holds a row or column of action buttons built from ServiceAction objects.
 * addAction stores every action, and binds it at once only after onActivityCreated has bound the
 * stored ones. bindAction picks a view by action type. attachView then tags that view, wires its
 * click, sizes it and adds it to the container inflated in onCreateView. The container hides
 * itself when it has no children. Methods that touch views do nothing before onCreateView has run.
 */
package com.zenvolio.service.service.actions;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvolio.service.R;
import com.zenvolio.service.util.widget.ImageStateButton;
import com.zenvolio.service.util.widget.MaskingImageButton;
import com.zenvolio.service.util.widget.ServiceActionButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServiceActionManager extends Fragment {
    private LinearLayout container;
    private int layoutRes = R.layout.service_actions;
    /**
     * In static mode the buttons always share the width; otherwise landscape stacks them
     * vertically.
     */
    private boolean staticMode = false;
    private boolean actionsBound = false;
    /**
     * Holds every action ever added and is never emptied, so each onActivityCreated binds all of
     * them again into the new container.
     */
    private List pendingActions = new ArrayList();

    public ServiceActionManager(boolean staticMode) {
        super();

        this.staticMode = staticMode;
        layoutRes = staticMode ? R.layout.service_actions_static : R.layout.service_actions;
    }

    public ServiceActionManager() {
        this(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (LinearLayout) inflater.inflate(layoutRes, container, false);
        return this.container;
    }

    /**
     * Resets the flag, so actions added before the next onActivityCreated wait and are bound along
     * with the rest.
     */
    public void onDestroyView() {
        actionsBound = false;
        super.onDestroyView();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        for (Iterator iterator = pendingActions.iterator(); iterator.hasNext(); ) {
            bindAction((ServiceAction) iterator.next());
        }
        actionsBound = true;

        super.onActivityCreated(savedInstanceState);
    }

    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Removes only the views; the stored actions stay and are bound again by a later
     * onActivityCreated.
     */
    public void clear() {
        if (container != null) {
            container.removeAllViews();
        }

        hide();
    }

    public void updateVisibility() {
        if (container == null) { return; }

        // Counts children whatever their visibility, so a container whose buttons are all GONE
        // stays visible.
        if (container.getChildCount() == 0) {
            hide();
        } else {
            show();
        }
    }

    public void setActionEnabled(ServiceAction action, boolean enabled) {
        if (action == null) { return; }

        if (container != null) {
            // findViewWithTag returns the first view with an equal tag, so when actions share a
            // tag, only one of their views is affected.
            View view = container.findViewWithTag(action.getTag());

            if (view != null) {
                view.setEnabled(enabled);
            }
        } else {
            // Before onCreateView the change is only logged and then lost; it is not replayed
            // later.
            System.err.println("ServiceActionManager : setEnabled while view is not yet created");
        }
    }

    public void setActionVisibility(ServiceAction action, int visibility) {
        if (action == null) { return; }

        if (container != null) {
            View view = container.findViewWithTag(action.getTag());

            if (view != null) {
                view.setVisibility(visibility);
            }
        } else {
            System.err.println("ServiceActionManager : setVisibility while view is not yet created");
        }

        // Runs even when no view was found, which keeps the container's own visibility up to date.
        updateVisibility();
    }

    /**
     * Binds at once only after onActivityCreated has bound the stored actions. Otherwise binding
     * waits for onActivityCreated.
     */
    public void addAction(ServiceAction action) {
        // Stored even when it is bound at once, so the action survives a recreated view.
        pendingActions.add(action);

        if (actionsBound) {
            bindAction(action);
        }
    }

    public void bindAction(ServiceAction action) {
        // Actions of any other subclass are ignored without an error.
        if (action instanceof ImageButtonAction)
            bindImageButtonAction((ImageButtonAction) action);
        else
        if (action instanceof TextButtonAction)
            bindTextButtonAction((TextButtonAction) action);
        else
        if (action instanceof ImageResourceAction)
            bindImageResourceAction((ImageResourceAction) action);
    }

    private void bindImageButtonAction(ImageButtonAction imageButtonAction) {
        ImageStateButton button = imageButtonAction.getButton();

        // An action without a button adds no view.
        if (button == null) { return; }

        attachView(button, imageButtonAction);
    }

    private void bindImageResourceAction(ImageResourceAction imageResourceAction) {
        MaskingImageButton button = new MaskingImageButton(getActivity().getApplicationContext());
        button.setImageResource(imageResourceAction.getImageResource());

        // -1 means no colour was set, so the button keeps its default background.
        if (imageResourceAction.getBackgroundColor() != -1) {
            button.setBackgroundColor(imageResourceAction.getBackgroundColor());
        }

        attachView(button, imageResourceAction);
    }

    private void bindTextButtonAction(TextButtonAction textButtonAction) {
        Button button = new Button(getActivity().getApplicationContext(), (AttributeSet) null, android.R.attr.buttonBarButtonStyle);

        // A text label wins over a resource id; with neither, the button has no text.
        if (textButtonAction.getLabel() != null) {
            button.setText(textButtonAction.getLabel());
        } else
        if (textButtonAction.getLabelResId() != -1) {
            button.setText(
                    getActivity()
                            .getApplicationContext()
                            .getResources()
                            .getString(textButtonAction.getLabelResId()));
        }

        if (textButtonAction.getBackgroundColor() != -1) {
            button.setBackgroundColor(textButtonAction.getBackgroundColor());
        }

        attachView(button, textButtonAction);
    }

    /**
     * Expects container to have been set, so callers must run after onCreateView.
     */
    private void attachView(View view, final ServiceAction action) {
        view.setTag(action.getTag());

        if (action.getListener() != null) {
            view.setOnClickListener(new ActionClickListener(this, action));
        }

        if (action.getLayoutParams() != null) {
            view.setLayoutParams(action.getLayoutParams());
        } else if (!(view instanceof ServiceActionButton)) {
            int orientation = getActivity().getResources().getConfiguration().orientation;

            // Static mode or portrait gives width 0 with weight 1, so n buttons share the width
            // equally. Landscape without static mode gives height 0 with weight 1, so they share
            // the height instead.
            if (staticMode || orientation != Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                layoutParams.setMargins(5, 5, 5, 5);

                view.setLayoutParams(layoutParams);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f);
                layoutParams.setMargins(5, 5, 5, 5);

                view.setLayoutParams(layoutParams);
            }
        }

        container.addView(view);

        // The first button added makes a hidden container visible.
        updateVisibility();
    }
}
