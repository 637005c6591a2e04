/*
 * Builds and runs a multipart/form-data upload with progress reporting. The body holds, in this
 * order, the non-empty text fields from params, one file part for each fileParams entry whose
 * value is an existing file path, and one part for each name-file pair in files. execute stores
 * the listener and request id before prepare(), and buildBody reads them: if the listener is a
 * ProgressListener, it gets upload percentages through the wrapping ProgressRequestBody. The
 * request is then handed to the shared OkHttpClientManager.
 */
package com.oblarel.net.okhttp;

import android.text.TextUtils;
import android.util.Pair;

import com.oblarel.net.HttpTask;
import com.oblarel.net.apache.NameValuePair;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class OkHttpUploadRequest extends OkHttpPostRequest {
	/**
	 * Used when the file-name map has no entry for a file name, or when the type it gives cannot
	 * be parsed.
	 */
	private static final MediaType defaultMediaType=MediaType.parse("application/octet-stream");
	private int progressId ;
	private HttpTask.EventListener eventListener;
	private Pair<String, File>[] files;
	private List<NameValuePair> formPairs;
	private OkHttpClientManager clientManager;
	private List<NameValuePair> fileParams;
	private HttpTask.ProgressListener progressListener = null;

	protected OkHttpUploadRequest(OkHttpClientManager clientManager, String url, String tag, List<NameValuePair> params, List<NameValuePair> fileParams, Map<String, String> headers, final Map<String,String> cancelRequestUrls, final Pair<String, File>[] files) {
		super(clientManager, url, tag, params, headers, cancelRequestUrls, null, null, null, null);
		this.clientManager= clientManager;
		this.files = files;
		this.fileParams = fileParams;
		this.formPairs=params;
	}

	@Override
	protected void resolveBodyType(){
		// Empty lists pass this check; only all three sources being null is rejected.
		if (formPairs==null && files==null && fileParams==null){
			throw new IllegalArgumentException("params and files can't both null in upload request ." );
		}
	}

	@Override
	public RequestBody buildBody() {
		resolveBodyType();
		MultipartBody.Builder builder=new MultipartBody.Builder().setType(MultipartBody.FORM);
		addFormFields(builder,formPairs);
		addFileParts(builder,fileParams);
		if (files!=null){
			for (int i=0;i<files.length;i++){
				Pair<String,File> pair=files[i];
				String name=pair.first;
				File file=pair.second;
				String fileName=file.getName();
				RequestBody fileBody=RequestBody.create(getMediaType(fileName), file);
				// The filename in the header is the bare file name, unlike fileParams parts, which
				// carry the whole path value.
				builder.addPart(Headers.of("Content-Disposition","form-data; name=\""+name+"\"; filename=\"" + fileName+"\""),fileBody);
			}
		}
		if (eventListener instanceof HttpTask.ProgressListener){
			progressListener=(HttpTask.ProgressListener)eventListener;
		}
		// Without a progress listener, the wrapper still counts bytes but calls no one.
		return new ProgressRequestBody(builder.build(),progressListener,progressId);
	}

	private MediaType getMediaType(String fileName) {
		String contentType=URLConnection.getFileNameMap().getContentTypeFor(fileName);
		MediaType mediaType=contentType==null?null:MediaType.parse(contentType);
		if (mediaType==null){
			return defaultMediaType;
		}
		return mediaType;
	}

	@Override
	public void execute(HttpTask.EventListener eventListener, int requestId) {
		// Both fields must be set before prepare() so that a body built afterwards sees this
		// call's listener and id.
		this.eventListener=eventListener;
		this.progressId=requestId;
		prepare();
		clientManager.execute(request, eventListener, requestId);
	}

	private void addFormFields(MultipartBody.Builder builder,List<NameValuePair> pairs){
		if (builder==null){
			return;
		}
		if (pairs!=null&&!pairs.isEmpty()){
			for (NameValuePair pair:pairs){
				// A pair with an empty name or an empty value is dropped silently, not sent as an
				// empty field.
				if (TextUtils.isEmpty(pair.getName())||TextUtils.isEmpty(pair.getValue())){
					continue;
				}
				builder.addFormDataPart(pair.getName(),pair.getValue());
			}
		}
	}

	private void addFileParts(MultipartBody.Builder builder, List<NameValuePair> fileParams){
		if (builder==null){
			throw new IllegalArgumentException("builder can not be null ."  );
		}
		if (fileParams!=null&&!fileParams.isEmpty()){
			for (NameValuePair param:fileParams){
				// The value is taken as a file path; a path that does not exist is skipped without
				// error.
				File file=new File(param.getValue());
				if (!file.exists()) {
					continue;
				}
				RequestBody fileBody=RequestBody.create(getMediaType(param.getValue()), file);
				builder.addFormDataPart(param.getName(),param.getValue(),fileBody);
			}
		}
	}


}
