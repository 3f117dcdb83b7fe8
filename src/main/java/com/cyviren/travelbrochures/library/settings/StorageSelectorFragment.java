package com.cyviren.travelbrochures.library.settings;

import android.app.DialogFragment;

/**
 * Dialog to pick the storage volume content is saved on. SettingsFragment shows it for a tap on the
 * storage location row, but always removes that row, so in this version nothing shows it and it
 * has no content of its own.
 */
public class StorageSelectorFragment extends DialogFragment {
    public StorageSelectorFragment() {
    }
}
