package com.cyviren.travelbrochures.auth;

import android.text.Editable;
import android.text.TextWatcher;

import com.cyviren.travelbrochures.debug.log.DpsLog;
import com.cyviren.travelbrochures.debug.log.DpsLogCategory;

/**
 * This class listens for a single editText for a single error message.
 * If it detects changes, it clears out that specific error message for the single authentication
 * edit text.
 */
public class ErrorClearingTextWatcher implements TextWatcher
{
    /**
     * Each watcher ties one view ID to one message, and it passes itself along with both so the
     * fragment can tell which error to clear.
     */
    public ErrorClearingTextWatcher(NativeAuthenticationFragment authFragment,
        int myViewId, String myError)
    {
        _authFragment = authFragment;
        _myViewId = myViewId;
        _errorText = myError;

        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Now creating TW for view ID [%d] with message [%s].",
            _myViewId, _errorText);
    }

    private String _errorText = null;
    private int _myViewId = -1;
    private NativeAuthenticationFragment _authFragment = null;

    @Override public void afterTextChanged(Editable s)
    {
        // Any edit to the field asks the fragment to clear this watcher's error; the two other
        // callbacks do nothing.
        _authFragment.clearTransientError(_myViewId, this, _errorText);

        DpsLog.d(DpsLogCategory.AUTH_VIEW, "Calling to remove TW for view ID [%d] with message " +
            "[%s].", _myViewId, _errorText);
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public String getErrorText()
    {
        return _errorText;
    }
}
