/*
 * Shows a paged list of one owner's documents and lets the user open, download, delete, pick or
 * upload them. onAttach reads the owner id and select flag from the arguments and starts loading.
 * doLoadData fetches pages through DocsGet, refreshes canAdd and rebuilds the options menu.
 * DocsAdapter draws rows from the inherited data list, and DocsThumbsAdapter feeds their
 * thumbnails. Uploads start in onActivityResult when the chooser returns, and the receiver
 * registered in onCreate and removed in onDestroy puts each finished upload for the same owner at
 * the top of the list.
 */
package com.renlaria.android.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaria.android.Attachment;
import com.renlaria.android.DocumentAttachment;
import com.renlaria.android.DocumentChooserActivity;
import com.renlaria.android.Global;
import com.renlaria.android.Navigate;
import com.renlaria.android.PendingDocumentAttachment;
import com.renlaria.android.R;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.VKApplication;
import com.renlaria.android.api.Document;
import com.renlaria.android.api.ResultlessCallback;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.docs.DocsDelete;
import com.renlaria.android.api.docs.DocsGet;
import com.renlaria.android.data.Groups;
import com.renlaria.android.ui.GifDialog;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;
import com.renlaria.android.upload.DocumentUploadTask;
import com.renlaria.android.upload.Upload;

import java.io.File;
import java.util.ArrayList;

public class DocumentsFragment extends PreloadingListFragment<Document>{
	private DocsAdapter adapter;
	/**
	 * Both 0 and Global.uid are treated as the user's own documents; a negative value is a group,
	 * and the admin check uses its negation.
	 */
	private int ownerID;
	private boolean selectMode;
	/**
	 * Set first from the owner id in onAttach, then replaced by the server's canAdd after every
	 * loaded page.
	 */
	private boolean canAdd=false;
	/**
	 * Overwritten by each picked document in onActivityResult, so it holds the did of the last one
	 * in the batch.
	 */
	private int mLastDid;

	private static final int ADD_RESULT=101;

	public DocumentsFragment(){
		super(50);
	}

	@Override
	protected ListAdapter getAdapter() {
		// Built lazily once, so repeated calls return the same adapter that getView and updateList
		// rely on.
		if(adapter==null)
			adapter=new DocsAdapter();
		return adapter;
	}

	@Override
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		return new DocsThumbsAdapter();
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.no_docs);
	}

	@Override
	public void onAttach(Activity act){
		super.onAttach(act);
		setTitle(R.string.docs);
		Activity sa=getActivity();
		sa.getActionBar().setDisplayShowTitleEnabled(true);
		sa.getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// When "oid" is absent the list shows the current user's documents.
		ownerID=getArguments().getInt("oid", Global.uid);
		selectMode=getArguments().getBoolean("select");
		canAdd=ownerID==0 || ownerID==Global.uid;
		// Loading starts as soon as the fragment attaches, using the owner id read just above.
		loadData();
		setHasOptionsMenu(true);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// Positions count list headers, so with one header a tap at pos 3 maps to data index 2.
		int i=pos-list.getHeaderViewsCount();
		if(selectMode){
			Intent intent=new Intent();
			// In select mode the tapped document is returned to the caller as the "document" extra
			// with RESULT_OK, and the host activity closes.
			intent.putExtra("document", data.get(i));
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}else{
                        String thumb=data.get(i).thumb;
                        String url=data.get(i).url;
                        String fileName=data.get(i).title;
                        // A non-empty thumb marks an image: GIFs play in a GifDialog and other
                        // images open in PhotoViewerFragment. Documents without a thumb are queued
                        // in DownloadManager.
                        if (thumb != null && thumb.length()>0) {
                            // The extension is lowercased first, so "GIF" and "gif" both take the
                            // dialog path.
                            if ( data.get(i).ext.toLowerCase().equals("gif")) {
                                GifDialog gd = new GifDialog(getActivity());
                                gd.init(url);
                                gd.show();
                            } else {
                                Bundle args=new Bundle();
                                args.putString("doc_url", url);
                                args.putString("doc_title", fileName);
                                Navigate.to("PhotoViewerFragment", args, getActivity(), true, -1, -1);
                            }
                        } else {
                            Uri uri = Uri.parse(url);
                            DownloadManager.Request req = new DownloadManager.Request(uri);
                            // The file lands in the public Downloads folder, named after the last
                            // path segment of the URL.
                            req.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), uri.getLastPathSegment())));
                            // The completion notification and media scanning are requested only on
                            // API 14 and above.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                req.allowScanningByMediaScanner();
                            }
                            DownloadManager mgr = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            mgr.enqueue(req);
                        }
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The menu appears only outside select mode, for the user's own documents or a group's
		// documents when the user is its admin. Otherwise false lets the list treat it as an
		// ordinary press.
		if(!selectMode && (ownerID==Global.uid || ownerID==0 || (ownerID<0 && Groups.isGroupAdmin(-ownerID)))){
			int i=position-list.getHeaderViewsCount();
			final Document doc=data.get(i);
			new VKAlertDialog.Builder(getActivity()).setItems(new String[]{getString(R.string.download), getString(R.string.delete)}, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which follows the order of the items array: 0 hands the document URL to
					// another app through ACTION_VIEW, and 1 asks for confirmation before
					// deleting.
					switch(which){
					case 0:
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(doc.url)));
						break;
					case 1:
						confirmAndDelete(doc);
						break;
					}					
				}
			}).show();
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.renlaria.android.UPLOAD_DONE");
		filter.addAction("com.renlaria.android.UPLOAD_FAILED");
		// Registered on the application context with a permission string, so only senders holding
		// that permission reach this receiver.
		VKApplication.context.registerReceiver(receiver, filter, "com.renlaria.android.permission.ACCESS_DATA", null);
	}

	private BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a DocumentAttachment whose oid equals this screen's owner is inserted. Uploads
			// for other owners are ignored here.
			if("com.renlaria.android.UPLOAD_DONE".equals(intent.getAction())){
				Attachment a=intent.getParcelableExtra("result");
				if(a instanceof DocumentAttachment){
					DocumentAttachment doc=(DocumentAttachment) a;
					if(doc.oid==ownerID){
						Document document = new Document();
						document.did = doc.did;
						document.oid = doc.oid;
						document.size = doc.size;
						document.thumb = doc.thumb;
						document.title = doc.title;
						document.url = doc.url;
						// The extension is the text after the last dot: "report.final.pdf" gives
						// "pdf". A title with no dot becomes its own extension.
						String fexts[] = doc.title.split("\\.");
						document.ext =  fexts[fexts.length-1];
						data.add(0, document);
						updateList();
					}
				}
			}else if ("com.renlaria.android.UPLOAD_FAILED".equals(intent.getAction())){
				// Any failed upload shows the generic error toast, whatever its owner.
				Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Re-evaluated after each page load, because doLoadData calls invalidateOptionsMenu once
		// canAdd changes.
		if(ownerID==Global.uid || ownerID==0 || canAdd)
			inflater.inflate(R.menu.docs, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==R.id.add){
                    Intent intent=new Intent(getActivity(), DocumentChooserActivity.class);
                    // The chooser gets "no_my" set and a limit of 100 picks.
                    intent.putExtra("no_my", true);
                    intent.putExtra("limit", 100);
                    startActivityForResult(intent, ADD_RESULT);
		}
		// Returns true for every item, including ones other than add.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with registerReceiver in onCreate. Any exception from unregistering is
		// ignored.
		try{
                    VKApplication.context.unregisterReceiver(receiver);
		}catch(Exception e){}
	}
	
	/**
	 * Deletion runs only after the user presses yes; no does nothing.
	 */
	private void confirmAndDelete(final Document doc){
		new VKAlertDialog.Builder(getActivity())
		.setTitle(R.string.confirm)
		.setMessage(R.string.document_delete_confirm)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				doDelete(doc);
				
			}
		})
		.setNegativeButton(R.string.no, null)
		.show();
	}
	
	private void doDelete(final Document doc){
		new DocsDelete(doc.oid, doc.did)
		.setCallback(new ResultlessCallback(getActivity()) {
			
			@Override
			public void success() {
				// The row is removed locally only after the server reports success.
				data.remove(doc);
				updateList();
				
			}
		})
		.wrapProgress(getActivity())
		.exec(getActivity());
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		switch(reqCode){
		case ADD_RESULT:
			if(resCode==Activity.RESULT_OK){
				// Each picked item is cast to PendingDocumentAttachment and gets its own
				// DocumentUploadTask for ownerID. Its done notification opens a view intent for
				// that owner's documents.
				ArrayList<Parcelable> list=data.getParcelableArrayListExtra("documents");
                                for(Parcelable item: list){
                                    PendingDocumentAttachment doc = (PendingDocumentAttachment)item;
                                    mLastDid = doc.did;
                                    DocumentUploadTask task=new DocumentUploadTask(getActivity(), doc.url, ownerID, false);
                                    task.setDoneNotification(getString(R.string.doc_upload_ok),
                                                             getString(R.string.doc_upload_ok_long),
                                                             PendingIntent.getActivity(getActivity(), 0, new Intent(Intent.ACTION_VIEW, Uri.parse("vkontakte://vk.com/docs"+ownerID)), 0));
                                    Upload.start(getActivity(), task);
				}
			}
			break;
		}
	}

	@Override
	protected void doLoadData(int offset, int count) {
		currentRequest = new DocsGet(ownerID, offset, count)
		.setCallback(new SimpleCallback<DocsGet.Result>(this) {

			@Override
			public void success(DocsGet.Result result) {
				// The server's canAdd replaces the value guessed in onAttach.
				canAdd=result.canAdd;
				getActivity().invalidateOptionsMenu();
				onDataLoaded(result.docs);

			}
		})
		.exec(getActivity());

	}
	
	private class DocsThumbsAdapter implements ListImageLoaderAdapter{

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public int getImageCountForItem(int item) {
			// A row has one image when its thumb is non-null and none otherwise.
			return data.get(item).thumb!=null ? 1 : 0;
		}

		@Override
		public String getImageURL(int item, int image) {
			return data.get(item).thumb;
		}

		@Override
		public void imageLoaded(int item, int image, Bitmap bitmap) {
			// Converts a data index to a list position and touches only rows on screen. Example:
			// item 5 with one header is position 6; if the first visible is 4, the view is child
			// 2.
			int i=item+list.getHeaderViewsCount();
			if(i>=list.getFirstVisiblePosition() && i<=list.getLastVisiblePosition()){
				View v=list.getChildAt(i-list.getFirstVisiblePosition());
				if(v!=null){
					v=v.findViewById(R.id.docs_item_thumb);
					if(v!=null)
						((ImageView)v).setImageBitmap(bitmap);
				}
			}
			
		}
		
	}

	private class DocsAdapter extends BaseAdapter {
		
		public DocsAdapter(){
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem is unused for lookups; rows read the data list by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=convertView;
			// A recycled row view is reused, so every field below is reset on each call.
			if(v==null)
				v=View.inflate(getActivity(), R.layout.documents_item, null);
			
			Document doc=data.get(position);
			((TextView)v.findViewById(R.id.docs_item_title)).setText(doc.title);
			((TextView)v.findViewById(R.id.docs_item_type)).setText(doc.ext.toUpperCase().substring(0, Math.min(doc.ext.length(), 4)));
			String info=doc.ext+", "+Global.langFileSize(doc.size, getResources());
			((TextView)v.findViewById(R.id.docs_item_info)).setText(info);
			
			// Only a cached bitmap is shown. Otherwise the image is cleared so a recycled row
			// doesn't keep an old thumbnail, and imageLoaded fills it in later.
			if(doc.thumb!=null){				
				if(imgLoader.isAlreadyLoaded(doc.thumb))
					((ImageView)v.findViewById(R.id.docs_item_thumb)).setImageBitmap(imgLoader.get(doc.thumb));
				else
					((ImageView)v.findViewById(R.id.docs_item_thumb)).setImageBitmap(null);
			}else
				((ImageView)v.findViewById(R.id.docs_item_thumb)).setImageBitmap(null);
			return v;
		}
		
	}

}
