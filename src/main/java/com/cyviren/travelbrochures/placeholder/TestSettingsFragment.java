/*
 * Builds a read-only list of text lines from the memory manager and two preview preferences each
 * time the view is created. Item clicks go to TestSettingsItemClickListener, which is given this
 * fragment.
 */
package com.cyviren.travelbrochures.placeholder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.content.MemoryManager;
import com.cyviren.travelbrochures.utils.PreferencesService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Developer screen listing the device's memory figures and the preview settings in use.
 */
public class TestSettingsFragment extends Fragment {

    @Inject PreferencesService _preferencesService;
    @Inject MemoryManager _memoryManager;

    /**
     * Injection runs in the constructor, so both services are available by the time onCreateView
     * builds the list.
     */
    public TestSettingsFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<String> items = new ArrayList<String>();
        items.add("Memory class: " + _memoryManager.getMemoryClass() + " MB");
        items.add("Low memory device: " + _memoryManager.isLowMemoryDevice());
        // The figure is divided by 1024 for the KB label; for example, 5242880 shows as 5120 KB.
        items.add("Used memory: " + _memoryManager.getUsedMemory() / 1024 + " KB");
        // Both preview settings are read by literal key, so a change of key elsewhere shows here
        // as whatever getString returns for an unset key.
        items.add("Preflight project: " + _preferencesService.getString("PreflightPublication"));
        items.add("Preflight orientation: " + _preferencesService.getString("PreflightOrientation"));

        ListView listView = new ListView(getActivity());
        // The list is a snapshot, and the figures refresh only when the view is created again.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new TestSettingsItemClickListener(this));
        return listView;
    }
}
