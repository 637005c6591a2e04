/*
 * Schedules a page load for the fragment's web view through AsyncTask. The background step does no
 * work, and the post-execute step on the UI thread either reloads the page or loads pageUrl.
 */
package com.oblarel.view;

import android.os.AsyncTask;

class VacationFragment$WebViewTask extends AsyncTask<Void, Void, Boolean>
{

    boolean isReload;
    final VacationFragment fragment;

    public VacationFragment$WebViewTask(VacationFragment vacationfragment, boolean flag)
    {
        super();
        fragment = vacationfragment;
        isReload = flag;
    }

    @Override
    protected Boolean doInBackground(Void... avoid)
    {
        return Boolean.valueOf(false);
    }

    @Override
    protected void onPostExecute(Boolean boolean1)
    {
        // Skipped while the host activity is finishing; isReload, fixed at construction, chooses a
        // reload over a fresh load.
        if (!fragment.hostActivity.isFinishing())
            if (isReload)
                fragment.webView.reload();
            else
                fragment.webView.loadUrl(fragment.pageUrl);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }
}
