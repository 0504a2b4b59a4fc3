/*
 * Models a video attachment that can be written to a Parcel or a data stream and shown as a sized
 * preview inside a FlowLayout. Its data lives either in the loose fields or in a wrapped
 * VideoFile, and both writeToParcel and serialize first write a flag saying which form follows.
 * setViewSize and setPaddingAfter should run before getView or getViewForList, because their
 * transient values set the preview size, which overlays are visible and the layout params.
 */
package com.renlaria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.android.api.VideoFile;
import com.renlaria.android.ui.FlowLayout;

import java.io.DataOutputStream;
import java.io.IOException;

public class VideoAttachment extends Attachment implements ImageAttachment, ThumbAttachment{
	public String title;
	public String image;
	public String bigImage;
	public int oid;
	public int vid;
	public int duration;
	public String accessKey;
	public String referer;
	
	public VideoFile vfile;
	
	/**
	 * Layout results, not persisted; they stay zero until setViewSize runs, which gives a 0x0
	 * preview.
	 */
	private transient int displayW, displayH;
	private transient boolean breakAfter, floating, paddingAfter;
	
	public VideoAttachment(String _title, String _image, int _oid, int _vid, int _duration){
		title=_title;
		image=_image;
		oid=_oid;
		vid=_vid;
		duration=_duration;
	}
	
	public VideoAttachment(String _title, String _image, int _oid, int _vid, int _duration, String _akey){
		title=_title;
		image=_image;
		oid=_oid;
		vid=_vid;
		duration=_duration;
		accessKey=_akey;
		// An empty key is stored as null, so toString adds no "_key" suffix for it.
		if("".equals(_akey))
			accessKey=null;
	}
	
	/**
	 * Both image and bigImage take the big thumbnail URL.
	 */
	public VideoAttachment(VideoFile vf){
		title=vf.title;
		image=vf.urlBigThumb;
		oid=vf.oid;
		vid=vf.vid;
		duration=vf.duration;
		bigImage=vf.urlBigThumb;
		this.vfile=vf;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Flag 0 means the loose fields follow and 1 means the VideoFile's own parcel form;
		// referer is written after either branch.
		dest.writeInt(vfile==null ? 0 : 1);
		if(vfile==null){
			dest.writeString(title);
			dest.writeString(image);
			dest.writeString(bigImage);
			dest.writeInt(oid);
			dest.writeInt(vid);
			dest.writeInt(duration);
			dest.writeString(accessKey);
		}else{
			vfile.writeToParcel(dest, 0);
		}
		dest.writeString(referer);
	}
	
	public static final Parcelable.Creator<VideoAttachment> CREATOR=new Parcelable.Creator<VideoAttachment>() {
		@Override
		public VideoAttachment createFromParcel(Parcel in) {
			int t=in.readInt();
			VideoAttachment va;
			if(t==0){
				// Field order must match writeToParcel
				String title=in.readString();
				String image=in.readString();
				String bigImage=in.readString();
				// Java evaluates arguments left to right, so the three readInt calls yield oid,
				// vid and duration in the order they were written.
				va=new VideoAttachment(title, image, in.readInt(), in.readInt(), in.readInt(), in.readString());
				va.bigImage=bigImage;
			}else
				va=new VideoAttachment(VideoFile.CREATOR.createFromParcel(in));
			va.referer=in.readString();
			return va;
		}

		@Override
		public VideoAttachment[] newArray(int size) {
			return new VideoAttachment[size];
		}
	};

	@Override
	public View getViewForList(Context context, View reuse) {
		// The reuse argument is ignored; the small layout always comes from
		// Attachment.getReusableView.
		return getView(context, false);
	}
	
	@Override
	public View getFullView(Context context) {
		return getViewForList(context, null);
	}
	
	public View getView(Context context, boolean big){
		VideoAttachView vav;
		if(!big)
			vav=(VideoAttachView)Attachment.getReusableView(context, "video");
		else
			vav=(VideoAttachView)View.inflate(context, R.layout.attach_video_big, null);
		// Without a VideoFile, a temporary one is built from the fields so the view gets the same
		// ids, title, duration and access key.
		if(vfile==null){
			vav.file=new VideoFile();
			vav.file.vid=vid;
			vav.file.oid=oid;
			vav.file.title=title;
			vav.file.duration=duration;
			vav.file.accessKey=accessKey;
		}else
			vav.file=vfile;
		Log.i("vk", "get view ref "+referer);
		vav.referer=referer;
		vav.findViewById(R.id.video_preview).setLayoutParams(new FrameLayout.LayoutParams(displayW, displayH));
		// The second spacing value grows from 2 to 10 scaled units when paddingAfter is set.
		FlowLayout.LayoutParams lp=new FlowLayout.LayoutParams(Global.scale(2), Global.scale(paddingAfter ? 10:2));
		lp.breakAfter=breakAfter;
		lp.floating=floating;
		lp.width=displayW;
		lp.height=displayH;

		
		// The play icon shows only when both sides are at least 100 scaled units.
		if(displayW>=Global.scale(100) && displayH>=Global.scale(100))
			vav.findViewById(R.id.video_play_icon).setVisibility(View.VISIBLE);
		else
			vav.findViewById(R.id.video_play_icon).setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the title's space in the layout.
		if(displayW>Global.scale(250))
			vav.findViewById(R.id.attach_title).setVisibility(View.VISIBLE);
		else
			vav.findViewById(R.id.attach_title).setVisibility(View.INVISIBLE);
		((TextView)vav.findViewById(R.id.attach_title)).setText(title);
		// For example, 125 seconds shows "2:05" and 3725 seconds shows "1:02:05".
		if(duration<3600)
			((TextView)vav.findViewById(R.id.attach_duration)).setText(String.format("%d:%02d", duration/60, duration%60));
		else
			((TextView)vav.findViewById(R.id.attach_duration)).setText(String.format("%d:%02d:%02d", duration/3600, (duration/60)%60, duration%60));
		vav.findViewById(R.id.attach_duration).setVisibility(duration>0 ? View.VISIBLE : View.INVISIBLE);
		// Only the big layout has a view count, and it falls back to 0 without a VideoFile.
		if(big)
			((TextView)vav.findViewById(R.id.attach_views)).setText(context.getResources().getQuantityString(R.plurals.video_views, vfile!=null ? vfile.views : 0, vfile!=null ? vfile.views : 0));
		((ImageView)vav.findViewById(R.id.video_preview)).setImageBitmap(null);
		vav.setLayoutParams(lp);
		return vav;
	}

	@Override
	public void setPaddingAfter(boolean paddingAfter) {
		this.paddingAfter=paddingAfter;
	}
	
	@Override
	public void serialize(DataOutputStream s) throws IOException{
		s.writeInt(2);
		// Unlike the parcel form, bigImage is not written, and null accessKey or referer become
		// empty strings because writeUTF cannot take null.
		s.writeInt(vfile==null ? 0 : 1);
		if(vfile==null){
			s.writeUTF(title);
			s.writeUTF(image);
			s.writeInt(oid);
			s.writeInt(vid);
			s.writeInt(duration);
			s.writeUTF(accessKey==null ? "" : accessKey);
		}else{
			vfile.writeToStream(s);
		}
		s.writeUTF(referer!=null ? referer : "");
	}

	@Override
	public float getRatio() {
		// A fixed 16:9 ratio is reported whatever the real thumbnail shape is.
		return 16.0f/9.0f;
	}

	@Override
	public void setViewSize(float width, float height, boolean breakAfter, boolean floating) {
		displayW=Math.round(width);
		displayH=Math.round(height);
		this.breakAfter=breakAfter;
		this.floating=floating;
	}

	@Override
	public int getWidth() {
		// The nominal 6400x3600 size keeps the same 16:9 ratio as getRatio.
		return 80*80;
	}

	@Override
	public int getHeight() {
		return 45*80;
	}

	@Override
	public String getThumbURL() {
		return image;
	}

	@Override
	public int getWidth(char thumbSize) {
		// thumbSize is ignored; every size reports the same width.
		return 80*80;
	}
	
	@Override
	public String toString(){
		// For example, oid 5, vid 7 and key "ab" give "video5_7_ab".
		return "video"+oid+"_"+vid+(accessKey!=null ? ("_"+accessKey) : "");
	}

	@Override
	public String getImageURL(){
		return image;
	}

	@Override
	public FlowLayout.LayoutParams getViewLayoutParams(){
		FlowLayout.LayoutParams lp=new FlowLayout.LayoutParams(Global.scale(2), Global.scale(paddingAfter ? 10:2));
		// The flags are copied only when at least one is set; otherwise the params keep their
		// constructor defaults.
		if(breakAfter || floating){
			lp.breakAfter=breakAfter;
			lp.floating=floating;
		}
		lp.width=displayW;
		lp.height=displayH;
		return lp;
	}
	
	@Override
	public void clearImage(View view){
		((VideoAttachView)view).setImageBitmap(null);
	}

	@Override
	public void setImage(View view, Bitmap img, boolean fromCache){
		((VideoAttachView)view).setImageBitmap(img);
	}
}
