package com.cyviren.travelbrochures.library.settings;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog to pick the storage volume content is saved on. The settings screen always removes its
 * entry in this version, so the dialog cannot be reached.
 */
public class StorageSelectorFragment extends DialogFragment {
    public StorageSelectorFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        throw new UnsupportedOperationException("Not yet: settings screen (storage location picker)");
    }
}
