package com.zenvolio.service.settings.views;

import com.zenvolio.service.util.widget.TextFormatter;

/**
 * Shows each CategoryEntry as the string behind its label resource id, resolved through the
 * fragment's activity, so it must run while the fragment is attached.
 */
class UpdateItemNameFormatter implements TextFormatter {
    final SoftwareUpdateFragment fragment;

    UpdateItemNameFormatter(SoftwareUpdateFragment fragment) {
        this.fragment= fragment;
    }

    @Override
    public String format(Object obj){
        return getItemName((CategoryEntry) obj);
    }

    public String getItemName(CategoryEntry item){
        return fragment.getActivity().getResources().getString(item.getLabelResId());
    }
}
