/*
 * Turns a mixed list of accounts, publications and two error markers into RecyclerView rows.
 * getItemViewType maps each item's runtime class to one of four view types, onCreateViewHolder
 * inflates a layout for that type, and onBindViewHolder casts both holder and item by the same
 * type, so the list contents and that mapping must agree. Publication cards subscribe to their
 * publication's logo-change signal and reload the logo with Glide on the UI thread. Tapping a card
 * stores the orientation and publication id in preferences before navigating. The services are
 * injected from the application graph in the constructor.
 */
package com.cyviren.travelbrochures.preflightview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyviren.travelbrochures.MainApplication;
import com.cyviren.travelbrochures.R;
import com.cyviren.travelbrochures.configuration.SettingsService;
import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;
import com.cyviren.travelbrochures.model.preflight.MasterAccount;
import com.cyviren.travelbrochures.model.preflight.PreflightPublication;
import com.cyviren.travelbrochures.signal.Signal;
import com.cyviren.travelbrochures.utils.DeviceUtils;
import com.cyviren.travelbrochures.utils.PreferencesService;
import com.cyviren.travelbrochures.utils.concurrent.ThreadUtils;

import java.util.List;

import javax.inject.Inject;

/**
 * Adapter to put preflight accounts and projects on the view.
 */
public class PreflightProjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The fragment's span size lookup gives VIEW_TYPE_PUBLICATION cards one column each.
     */
    private static final int VIEW_TYPE_ACCOUNT_HEADER = 0;
    /**
     * Package-visible, unlike the other view types, so code outside this class in the package can
     * compare against it.
     */
    static final int VIEW_TYPE_PUBLICATION = 1;
    private static final int VIEW_TYPE_NO_ACCOUNTS_ERROR = 2;
    private static final int VIEW_TYPE_NO_PROJECTS_ERROR = 3;

    /**
     * Placeholder object to represent a "no accounts" error item.
     */
    static class NoAccountsError
    {
    }

    /**
     * Placeholder object to represent a "no projects" error item.
     */
    static class NoProjectsError
    {
    }

    private Activity _context;
    /**
     * Kept by reference rather than copied, so RecyclerView positions index straight into the
     * caller's list; an empty list shows no rows at all, not even an error row.
     */
    private List<Object> _items;

    @Inject PreferencesService _preferencesService;
    @Inject SettingsService _settingsService;
    @Inject ThreadUtils _threadUtils;
    @Inject DeviceUtils _deviceUtils;

    public PreflightProjectsAdapter(Activity context, List<Object> items) {
        _context = context;
        _items = items;
        // Injection runs here, so all four services are set before RecyclerView can create or bind
        // any holder.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;

        switch (viewType)
        {
            case VIEW_TYPE_ACCOUNT_HEADER:
            {
                final View accountView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_project_header, parent, false);
                holder = new AccountViewHolder(accountView);
            } break;
            case VIEW_TYPE_PUBLICATION:
            {
                final View projectView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_project_card, parent, false);
                holder = new PublicationViewHolder(projectView);
            } break;
            // Both error types share one layout; the message that tells them apart is set in
            // onBindViewHolder.
            case VIEW_TYPE_NO_ACCOUNTS_ERROR:
            case VIEW_TYPE_NO_PROJECTS_ERROR:
            {
                final View errorView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_project_error, parent, false);
                holder = new ErrorViewHolder(errorView);
            } break;
            // getItemViewType never returns a value outside the four types, so this branch only
            // logs and yields a null holder.
            default:
            {
                DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown view type for recycler view");
            } break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final Object item = _items.get(position);
        // The view type is recomputed from the item so the casts below match the holder created
        // for this position.
        int viewType = getItemViewType(position);
        switch (viewType)
        {
            case VIEW_TYPE_ACCOUNT_HEADER:
            {
                final AccountViewHolder accountHolder = (AccountViewHolder)holder;
                final MasterAccount account = (MasterAccount)item;

                accountHolder.accountView.setText(account.getTitle());
            } break;
            case VIEW_TYPE_PUBLICATION:
            {
                final PublicationViewHolder publicationHolder = (PublicationViewHolder)holder;
                final PreflightPublication publication = (PreflightPublication)item;

                publicationHolder.nameView.setText(publication.getTitle());
                // A new listener is set on every bind so a recycled card opens the publication it
                // now shows, not the one it showed before.
                publicationHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainApplication.setPublication(publication.getEdsPublication());
                        // The orientation at tap time is both saved and passed to the navigator,
                        // together with the publication id.
                        _preferencesService.setString("PreflightOrientation", _deviceUtils.getCurrentOrientation().toString());
                        _preferencesService.setString("PreflightPublication", publication.getId());
                        PreflightNavigator.goToCollectionActivity(_context, publication.getId(), _deviceUtils.getCurrentOrientation().toString());
                    }
                });
                // Moves this holder's logo-signal subscription to the newly bound publication and
                // starts its logo load.
                publicationHolder.setPublication(publication);
                // Binding triggers the refresh, so a card whose publication is not recent starts
                // updating when it scrolls into view.
                if (!publication.isRecent()) {
                    publication.refreshEdsPublication();
                }
            } break;
            case VIEW_TYPE_NO_ACCOUNTS_ERROR:
            {
                final ErrorViewHolder accountErrorHolder = (ErrorViewHolder)holder;
                accountErrorHolder.descriptionView.setText(R.string.preflight_error_no_accounts);
            } break;
            case VIEW_TYPE_NO_PROJECTS_ERROR:
            {
                final ErrorViewHolder projectErrorHolder = (ErrorViewHolder)holder;
                projectErrorHolder.descriptionView.setText(R.string.preflight_error_no_projects);
            } break;
            default:
            {
            } break;
        }
    }

    @Override
    public int getItemCount()
    {
        return _items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The default 0 equals VIEW_TYPE_ACCOUNT_HEADER, so an unrecognized item is logged and
        // then treated as an account header.
        int viewType = 0;
        Object item = _items.get(position);
        // Checks run in order and the first matching class decides the type.
        if (item instanceof MasterAccount)
        {
            viewType = VIEW_TYPE_ACCOUNT_HEADER;
        }
        else if (item instanceof PreflightPublication)
        {
            viewType = VIEW_TYPE_PUBLICATION;
        }
        else if (item instanceof NoAccountsError)
        {
            viewType = VIEW_TYPE_NO_ACCOUNTS_ERROR;
        }
        else if (item instanceof NoProjectsError)
        {
            viewType = VIEW_TYPE_NO_PROJECTS_ERROR;
        }
        else
        {
            DpsLog.e(DpsLogCategory.PREFLIGHT, "Unknown object in recycler view");
        }

        return viewType;
    }

    private static class ErrorViewHolder extends RecyclerView.ViewHolder
    {
        public TextView descriptionView;

        public ErrorViewHolder(View v)
        {
            super(v);
            descriptionView = (TextView)v.findViewById(R.id.error_description);
            // Lets links inside the error strings respond to taps.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private static class AccountViewHolder extends RecyclerView.ViewHolder
    {
        public TextView accountView;

        public AccountViewHolder(View v)
        {
            super(v);
            accountView = (TextView)v.findViewById(R.id.account_name);
        }
    }

    private class PublicationViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameView;
        public ImageView logoView;
        private PreflightPublication _publication;
        /**
         * A single handler instance per holder, so the exact object added to a publication's
         * signal can later be removed; a null href is ignored.
         */
        private Signal.Handler<String> _logoChangedHandler = new Signal.Handler<String>()
        {
            @Override
            public void onDispatch(String data)
            {
                if (data != null)
                {
                    // The signal may fire off the UI thread and the holder may be rebound before
                    // the runnable runs. If the holder is bound to publication A, A's logo changes
                    // and the holder is rebound to B before the runnable runs, then _publication
                    // is B and the stale load is skipped.
                    final PreflightPublication publicationAtRequestTime = _publication;
                    _threadUtils.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (_publication == publicationAtRequestTime) {
                                loadLogo();
                            }
                        }
                    });
                }
            }
        };

        public PublicationViewHolder(View v)
        {
            super(v);
            nameView = (TextView)v.findViewById(R.id.project_name);
            logoView = (ImageView)v.findViewById(R.id.project_logo);
        }

        private void setPublication(PreflightPublication publication)
        {
            // Unsubscribes from the previous publication so its later logo changes cannot reload
            // this recycled card.
            if (_publication != null)
            {
                _publication.getLogoHrefChangedSignal().remove(_logoChangedHandler);
            }

            _publication = publication;
            _publication.getLogoHrefChangedSignal().add(_logoChangedHandler);

            // Resets to the placeholder first so a recycled card never briefly shows the previous
            // publication's logo.
            logoView.setImageResource(R.drawable.preflight_placeholder);

            if (_publication.getLogoHref() != null) {
                loadLogo();
            } else {
                // With no logo href, clears any pending Glide request on this view so an earlier
                // load cannot finish into it.
                Glide.clear(logoView);
            }
        }

        private void loadLogo()
        {
            // Glide refuses to start a load for a destroyed activity, so the load is skipped once
            // the activity is gone.
            if (!_context.isDestroyed()) {
                // The href is turned into a delivery URL by the settings service; SOURCE caches
                // the original downloaded data on disk.
                Glide.with(_context)
                        .load(_settingsService.createDeliveryUrlOnUiThread(_publication.getLogoHref()))
                        .fitCenter()
                        .animate(R.anim.abc_fade_in)
                        .placeholder(R.drawable.preflight_placeholder)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(logoView);
            }
        }
    }
}
