package com.cyviren.travelbrochures.preflightview;

/**
 * Runnable that shows the project view of the fragment.
 */
class PreflightProjectsFragment$4 implements Runnable {
    final PreflightProjectsFragment this$0;

    PreflightProjectsFragment$4(PreflightProjectsFragment preflightprojectsfragment) {
        this$0 = preflightprojectsfragment;
    }

    @Override
    public void run() {
        // This lets showProjectView be passed wherever a Runnable is required.
        this$0.showProjectView();
    }
}
