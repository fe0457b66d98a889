/*
 * Runs POST, GET and DELETE calls through WebService on AsyncTask background threads and hands
 * each result to a MyCallback. Each call builds a new task, calls onStart before the request, then
 * calls onFinished with the response, or with null if the request threw. Only the most recent task
 * of each kind is kept, so a cancel method reaches only that task while earlier ones keep running.
 */
package com.renvivex.utils;

import android.os.AsyncTask;

public class MyAsyncHttpClient {
    postAPICall mCurrentPostAPICall;
    getAPICall mCurrentGetAPICall;
    deleteAPICall mCurrentDeleteAPICall;

    public void post(String url, String params, MyCallback callback)
    {
        mCurrentPostAPICall = new postAPICall(url, params, callback);
        mCurrentPostAPICall.execute();
    }

    public void get(String url, String params, MyCallback callback)
    {
        mCurrentGetAPICall = new getAPICall(url, params, callback);
        mCurrentGetAPICall.execute();
    }

    public void delete(String url, String params, MyCallback callback)
    {
        mCurrentDeleteAPICall = new deleteAPICall(url, params, callback);
        mCurrentDeleteAPICall.execute();
    }

    /**
     * cancel(true) interrupts the background thread. Once cancelled, AsyncTask calls onCancelled
     * instead of onPostExecute, so onFinished is not delivered.
     */
    public void cancelPost() {
        if (mCurrentPostAPICall != null)
            mCurrentPostAPICall.cancel(true);
    }

    public void cancelGet() {
        if (mCurrentGetAPICall != null)
            mCurrentGetAPICall.cancel(true);
    }

    public void cancelDelete() {
        if (mCurrentDeleteAPICall != null)
            mCurrentDeleteAPICall.cancel(true);
    }

    /**
     * The varargs given to doInBackground are ignored; the URL and params come from the fields set
     * in the constructor.
     */
    private class postAPICall extends AsyncTask<String, Void, WebServiceResponse>
    {
        String mUrl = "";
        String mParams = "";
        MyCallback mCallback;

        public postAPICall(String url, String params, MyCallback callback)
        {
            mUrl = url;
            mParams = params;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            // onStart runs before the background request begins, on the thread that called
            // execute.
            mCallback.onStart();
            super.onPreExecute();
        }

        @Override
        protected WebServiceResponse doInBackground(String... params)
        {
            try {
                return WebService.postAPIResponse(mUrl, mParams);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // null tells onFinished that the request failed, so callbacks must handle a null
            // response.
            return null;
        }

        @Override
        protected void onPostExecute(final WebServiceResponse result)
        {
            try {
                // Any exception thrown by the callback is swallowed here.
                mCallback.onFinished(result);
            }
            catch(Exception e){
                //Do Nothing
            }
        }
    }

    /**
     * Same structure as postAPICall, but it calls WebService.getAPIResponse.
     */
    private class getAPICall extends AsyncTask<String, Void, WebServiceResponse>
    {
        String mUrl = "";
        String mParams = "";
        MyCallback mCallback;

        public getAPICall(String url, String params, MyCallback callback)
        {
            mUrl = url;
            mParams = params;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            mCallback.onStart();
            super.onPreExecute();
        }

        @Override
        protected WebServiceResponse doInBackground(String... params)
        {
            try {
                return WebService.getAPIResponse(mUrl, mParams);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final WebServiceResponse result)
        {
            try {
                mCallback.onFinished(result);
            }
            catch(Exception e){
                //Do Nothing
            }
        }
    }

    /**
     * Same structure as postAPICall, but it calls WebService.deleteAPIResponse.
     */
    private class deleteAPICall extends AsyncTask<String, Void, WebServiceResponse>
    {
        String mUrl = "";
        String mParams = "";
        MyCallback mCallback;

        public deleteAPICall(String url, String params, MyCallback callback)
        {
            mUrl = url;
            mParams = params;
            mCallback = callback;
        }

        @Override
        protected void onPreExecute() {
            mCallback.onStart();
            super.onPreExecute();
        }

        @Override
        protected WebServiceResponse doInBackground(String... params)
        {
            try {
                return WebService.deleteAPIResponse(mUrl, mParams);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final WebServiceResponse result)
        {
            try {
                mCallback.onFinished(result);
            }
            catch(Exception e){
                //Do Nothing
            }
        }
    }
}
