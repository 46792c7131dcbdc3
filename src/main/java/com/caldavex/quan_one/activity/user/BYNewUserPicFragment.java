package com.caldavex.quan_one.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.caldavex.quan_one.activity.R;
import com.caldavex.quan_one.activity.date.PhotoAlbumMainActivity_;
import com.caldavex.quan_one.activity.image.ImageBrowserActivity_;
import com.caldavex.quan_one.adapter.BYNewUserInfoPicAdapter;
import com.caldavex.quan_one.bean.ImageBean;
import com.caldavex.quan_one.bean.MessageList;
import com.caldavex.quan_one.bean.User;
import com.caldavex.quan_one.custom.NoScrollGridView;
import com.caldavex.quan_one.custom.RoundProgressBar;
import com.caldavex.quan_one.dao.DBHelper;
import com.caldavex.quan_one.dao.UserTableDao;
import com.caldavex.quan_one.fragment.base.BaseFragment;
import com.caldavex.quan_one.util.StaticFactory;
import com.caldavex.quan_one.util.URL;
import com.caldavex.quan_one.util.Util;
import com.caldavex.quan_one.util.ImageUtil;
import com.caldavex.quan_one.util.http.MyJsonHttpResponseHandler;

import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

@EFragment(R.layout.user_pic_fragment_222)
public class BYNewUserPicFragment extends BaseFragment  implements ViewPager.OnPageChangeListener, BYNewUserInfoPicAdapter.PicActionListener
{

	
	@FragmentArg
	String userId;
	
	@FragmentArg
	boolean needPage ;
	
	/**
	 * Image list that is shown and edited; uploads, deletes and replacements all change this list,
	 * and setList is rerun after each change.
	 */
	@FragmentArg
	ArrayList<ImageBean> listSource = new ArrayList<ImageBean>();
	/**
	 * Display list: a clone of listSource, plus an optional trailing add-button bean; only this
	 * list is paged and shown.
	 */
	ArrayList<ImageBean> copyList=new ArrayList<ImageBean>();
	
	@ViewById(R.id.viewpager)
	ViewPager viewpager;
	
	PicPageAdapter adapter;
	
	@ViewById(R.id.album_selecter)
	View album_selecter;
	
	@ViewById(R.id.page_select0)
	ImageView page_select0;
	
	@ViewById(R.id.page_select1)
	ImageView page_select1;
	
	@FragmentArg  int maxLine;

	@FragmentArg boolean needAddBtn;

	@FragmentArg boolean isGroup;
	@FragmentArg String groupId;
	@FragmentArg int groupType;
	
	/**
	 * Fixed column count, used both for the pager height and for the page slicing.
	 */
	int colNum=5;
	User user;
	
	/**
	 * Camera and Album are request codes for adding images; EXCHANGECAMERA and EXCHANGEALBUM are
	 * for replacing the image whose id is held in imgid.
	 */
	public static final int Camera = 1;
	public static final int Album = 6;
	public static final int EXCHANGECAMERA = 4;
	public static final int EXCHANGEALBUM = 5;
	/**
	 * Id of the image picked by long press, stored so the replace result handlers know which entry
	 * to swap.
	 */
	int imgid;
	
	
	public void setList( ArrayList<ImageBean> listSource){
		this.listSource=listSource;
		copyList=(ArrayList<ImageBean>) listSource.clone();
		// The add cell is appended unless this is a group album that already holds 8 images; a
		// user album gets it whenever needAddBtn is set.
		if(needAddBtn
				&&( !isGroup || copyList.size()!=8)){
			copyList.add(new ImageBean(true));
		}
		
		if(copyList!=null&&copyList.size()>0){
			// Rows are the ceiling of items / colNum: 7 items gives 7/5=1 with remainder 2, so 2
			// rows; with needPage and maxLine 1 this drops to 1.
			int lines=copyList.size()/colNum;
			if(copyList.size()%colNum>0){
				lines++;
			}
			if(needPage)
				lines = Math.min(lines, maxLine);
			// Each row is (screen width / colNum, integer division) * 1.25 pixels high, plus 4dp
			// for the grid padding. For a 1080px screen: 216*1.25=270 per row, so 2 rows give 540
			// plus 4dp.
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams
					( 
							android.view.ViewGroup.LayoutParams.FILL_PARENT,  
							 ( int ) ( getResources().getDisplayMetrics().widthPixels/colNum*1.25 *lines
										+ImageUtil.dipToPx(getActivity(), 4) ) );
			
			viewpager.setLayoutParams(params);
			// The adapter is created once and reused; because getItemPosition returns
			// POSITION_NONE, notifyDataSetChanged rebuilds every page from the current copyList.
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}else{
				 viewpager.setAdapter(adapter = new PicPageAdapter() );
			}
			// The page indicator is shown only when there is more than one page.
			if(adapter.getCount()>1){
				album_selecter.setVisibility(View.VISIBLE);
			}else{
				album_selecter.setVisibility(View.GONE);
			}
			viewpager.removeOnPageChangeListener(this);
			viewpager.addOnPageChangeListener(this);
		}
	}
	
	class PicPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Pages = ceil(rows / maxLine), where rows = ceil(items / colNum). For example, 12
			// items give 3 rows; with maxLine 2 that makes 2 pages. Without needPage, everything
			// goes on one page.
			if( needPage ){
				int lines=copyList.size()/colNum;
				if(copyList.size()%colNum>0){
					lines++;
				}
				int count=lines/maxLine;
				if(lines%maxLine>0){
					count++;
				}
				return count;
			}else{
				return 1;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			NoScrollGridView view =  createGridView();
			List<ImageBean> tempList=new ArrayList<ImageBean>() ;
			// Page p starts at p*maxLine*colNum and takes at most maxLine*colNum items; with
			// maxLine 2, page 1 starts at index 10. If maxLine*colNum is 0 the break never fires,
			// and the page takes the rest of the list.
			for (int i = position*maxLine* colNum; i < copyList.size(); i++) {
				tempList.add(copyList.get(i));
				if(tempList.size()==maxLine*colNum){
					break;
				}
			}
			view.setAdapter(new BYNewUserInfoPicAdapter(getActivity(), tempList, BYNewUserPicFragment.this) );
			view.setTag(position);


			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager destroy and re-create its pages on every
			// refresh, so stale slices are never kept.
			return POSITION_NONE;
		}

	}
	
	/**
	 * Builds a 5-column grid with stretched columns; its 4dp padding matches the 4dp added to the
	 * pager height in setList.
	 */
	public NoScrollGridView createGridView() {
		NoScrollGridView view=new NoScrollGridView(getActivity());
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setGravity(Gravity.CENTER);
		view.setNumColumns(colNum);
		view.setPadding(ImageUtil.dipToPx(getActivity(), 4), 
				ImageUtil.dipToPx(getActivity(), 4),
				ImageUtil.dipToPx(getActivity(), 4),
				ImageUtil.dipToPx(getActivity(), 4));
		view.setVerticalSpacing(ImageUtil.dipToPx(getActivity(), 4));
		view.setHorizontalSpacing(ImageUtil.dipToPx(getActivity(), 4));
		view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		view.setLayoutParams(params);
		return view;
	}



	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}



	@Override
	public void onPageSelected(int position) {
		// Only two indicator images exist, so only positions 0 and 1 change them.
		switch (position) {
		case 0:
			page_select0.setImageResource(R.drawable.ic_album_selected);
			page_select1.setImageResource(R.drawable.ic_album_normal);
			break;
		case 1:
			page_select1.setImageResource(R.drawable.ic_album_selected);
			page_select0.setImageResource(R.drawable.ic_album_normal);
			break;
		}
	}



	@Override
	public void onPageScrollStateChanged(int state) {

	}



	@Override
	public void addImg() {
			uploadImg();
	}


	@Override
	public void imgClick(ImageBean IB) {
		int position = -1;
		for(ImageBean ibs : listSource){
			position = ibs.imgid == IB.imgid && !ibs.imgpath.startsWith("file://") ? listSource.indexOf(ibs) : position;
			
		}
		if(position > -1){
			// 查看大图
			MessageList ml = new MessageList();
			ml.imgList = this.listSource;
			// The browser gets the whole listSource plus the index, and can page through every
			// image.
			ImageBrowserActivity_.intent(getActivity()).mPosition(position).mProfile((ArrayList<ImageBean>)ml.imgList).start();
		}	
	}
		
	@Override
	public void imgLongClick(ImageBean IB) {
		// In group albums of type 2, the first image gets only replace options (type 1); the
		// others also get delete (type 0). Outside that case, only the owner, whose id equals
		// userId, gets the menu.
		if(isGroup && groupType == 2){
			if(listSource.indexOf(IB) == 0){
				groupAblmUpload(IB, 1);
			}else{
				groupAblmUpload(IB, 0);
			}
			return;
		}
		if(user == null || !user.getId().equals(userId))
			return;
		userAblmUpload(IB);
	}
	
	public void groupAblmUpload(final ImageBean ibs, final int type)
	{
		AlertDialog ad;
		// Stored before any choice so the EXCHANGE result handlers can find which image to
		// replace.
		imgid = ibs.imgid;
		if(type == 0){
			ad = new AlertDialog.Builder(getActivity()).setItems("删除,相册,拍照".split(","), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// Delete posts actiontype 1 with groupId and imgid. On success it removes
						// the matching entry, redraws, and sets RESULT_OK so the calling activity
						// knows the album changed.
						RequestParams rp = getAjaxParams();
						rp.put("groupId", groupId);
						rp.put("imgid", ibs.imgid+"");
						rp.put("actiontype", "1");
						
						ac.finalHttp.post(URL.EDIT_GROUP_ABLM, rp,new MyJsonHttpResponseHandler(getActivity(), "正在删除") {

							@Override
							public void onSuccessRetCode(JSONObject reponse) throws Throwable {
								int position = 0;
								for(ImageBean ids : listSource){
									if(ids.imgid == ibs.imgid){
										position = listSource.indexOf(ids);
										break;
									}
								}
								listSource.remove(position);
								setList(listSource);
								getActivity().setResult(Activity.RESULT_OK);
							}
						});
						break;
					case 1:
						// A replacement picks exactly one image from the album, or takes one with
						// the camera; the result arrives at exchangeAlbum or exchangeCamera.
						callAlbum(null, 1, EXCHANGEALBUM);
						break;
					case 2:
						callCamera(EXCHANGECAMERA);
						break;
					}
				}
			}).create();
			ad.setCanceledOnTouchOutside(true);
			ad.show();
		}else if(type == 1){
				ad = new AlertDialog.Builder(getActivity()).setItems("相册,拍照".split(","), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						RequestParams rp = getAjaxParams();
						rp.put("groupId", groupId);
						rp.put("imgid", ibs.imgid+"");
						switch (which) {
						case 0:
							callAlbum(null, 1, EXCHANGEALBUM);
							break;
						case 1:
							callCamera(EXCHANGECAMERA);
							break;
						}
					}
				}).create();
				ad.setCanceledOnTouchOutside(true);
				ad.show();
		}
	}
	
	public void userAblmUpload(final ImageBean ibs)
	{
		AlertDialog ad = new AlertDialog.Builder(getActivity()).setItems("设为头像,删除".split(","), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				RequestParams rp = getAjaxParams();
				rp.put("imgid", ibs.imgid+"");
				
				// Both options use one endpoint: the first item (set as avatar) sends actiontype
				// "0", the second (delete) sends "2".
				String actionType = which == 0 ? "0" : which == 1 ? "2" : "";
				rp.put("actiontype", actionType);
				String text = "";
				switch (which) {
				case 0:
					text = "正在设置";
					break;
				case 1:
					text = "正在删除";
					break;
				}	
				ac.finalHttp.post(URL.SET_PICTURE, rp, new MyJsonHttpResponseHandler(getActivity(), text) {
					
					@Override
					public void onSuccessRetCode(JSONObject reponse) throws Throwable {
						
						switch (which) {
						case 0:
						{
							// This case reads a fresh user from ac, sets its avatar to the image
							// path, saves it, and broadcasts an intent with this action so
							// receivers can refresh.
							User user = ac.getUserInfo();
							user.setAvatar(ibs.imgpath);
							UserTableDao.getInstance(getActivity()).updateUser(user);
							// 发送广播
							Intent intent = new Intent("com.caldavex.quan_one.activity.user.UserInfoActivity");
							if(getActivity() != null)
								getActivity().sendBroadcast(intent);
							break;
						}
						case 1:
							// The delete case uses the user field loaded in init, stores the
							// shortened list as its imglist, saves it and redraws.
							int position = 0;
							for(ImageBean ids : listSource){
								if(ids.imgid == ibs.imgid){
									position = listSource.indexOf(ids);
									break;
								}
							}
							listSource.remove(position);
							user.setImglist(listSource);
							UserTableDao.getInstance(getActivity()).updateUser(user);
							setList(listSource);
							break;
							
						default:
							break;
						}
					}
				});
				
			}
		}).create();
		ad.setCanceledOnTouchOutside(true);
		ad.show();
	}
	
	@Override
	public void init() {
		super.init();
		// The user must be loaded before setList and before any long press, because the ownership
		// check and the VIP picker limit read it.
		user=ac.getUserInfo();
		setList(listSource);
	}

	public void uploadImg() {
		AlertDialog ad=new AlertDialog.Builder(getActivity()).setTitle("添加图片").setItems("相册,拍照".split(","), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = null;
				switch (which) {
				case 0:
					if(isGroup)
						callAlbum(new ArrayList<String>(), isGroup ? 8 : 
							user.getIsvip()!=0?16: 8 , Album);	
					else{
						callAlbum(new ArrayList<String>(), isGroup ? 8 : 
							user.getIsvip()!=0?16: 8 , Album);
					}
					break;
				case 1:
				{
					if(Util.existSDcard()){
						intent = new Intent();
						String path=StaticFactory.APKCardPath;
						
						File file=new File(path);
						if(!file.exists()){
							file.mkdirs();
						}
						// The capture target is APKCardPath plus the current time in milliseconds;
						// picPath keeps it because onActivityResult needs this path to find the
						// photo.
						picPath=path+(new Date()).getTime();
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath)));
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(intent, Camera);
					}else{
						showCustomToast("亲，请检查是否安装存储卡!");
					}
				}
				}
			}
		}).create();
		ad.setCanceledOnTouchOutside(true);
		ad.show();
		
	}
	
	/**
	 * Each non-empty picked path is copied to APKCardPath plus its hashCode, so the same source
	 * always maps to the same file name. The copies are then uploaded one at a time, starting at
	 * index 0.
	 */
	public void replaceList(ArrayList<String> imgList) {
		List<String> list=new ArrayList<String>();
		for (String path : imgList) {
			if(!path.equals("")){
				String  apkPath=StaticFactory.APKCardPath+path.hashCode();
				ImageUtil.copyImage(path, apkPath , getActivity());
				list.add(apkPath);
			}
		}
		uploadImgByList(list, 0);
		// Dismisses the dialog opened in onActivityResult and redraws; the uploads go on
		// asynchronously.
		initSource();
	}

	public void uploadImgByList(final List<String> list, final int position) {
		if(position==list.size()){
			return;
		} 
		RequestParams ps = getAjaxParams();
		File file;
		try{
			file = new File(list.get(position));
			ps.put("file", file);
			listSource.add(new ImageBean("file://"+list.get(position)));
			initSource();
		}catch (Exception e) {
			// A file that cannot be attached is not sent; the next one is.
			e.printStackTrace();
			uploadImgByList(list, position+1);
			return;
		}
		
		String url = URL.UPLOAD_ALBUM_IMG;
		// Only group albums of type 2 use the group endpoint with groupId; all other cases upload
		// to the user album endpoint.
		if(isGroup && groupType == 2){
			ps.put("groupId", groupId);
			url = URL.UPLOAD_GROUP_ABLM;
		}
		ac.finalHttp.post(url, ps, new MyJsonHttpResponseHandler() {
			RoundProgressBar rpb = null;
			@Override
			public void onProgress(long current, long count) {
				super.onProgress(current, count);
					int size = listSource.size();
					int progress = (int)( 100
							* ((float)current / (float)count )); 
					if(progress > 0 && progress < 100){
						// The progress ring is only looked up on the first tick between 0 and 100;
						// it is shown and updated on the ticks after that.
						if(rpb == null){
							try{
								// The uploading bean is the last one in listSource. If its index
								// passes the first page's capacity, the second page is used: with
								// maxLine 2 there are 10 cells, so size 11 gives index 10 > 9,
								// which means page 1.
								int cur = size - 1 > maxLine * colNum-1 ? 1 : 0;
								View v = viewpager.findViewWithTag(cur);
								if(v instanceof NoScrollGridView){
									NoScrollGridView ngv = (NoScrollGridView) v;
									View pv = ngv.getChildAt(size-1 - cur*maxLine*colNum);
									if(pv != null)
										rpb = pv.findViewById(R.id.loadProgressBar);
								}	
							}catch(Exception e){
								e.printStackTrace();
							}
						}else{
							rpb.setVisibility(View.VISIBLE);
							rpb.setProgress(progress);
						}

					}
			}
			@Override
			public void onSuccessRetCode(JSONObject reponse)  throws Throwable {
				try {
					// The reply's imgid and imgurl replace the local values of the last bean,
					// which is the one appended for this upload.
					ImageBean ib = listSource.get(listSource.size()-1);
					ib.imgid=reponse.getJSONObject("responses").getInt("imgid");
					ib.imgpath=reponse.getJSONObject("responses").getString("imgurl");
					if(isGroup){
						getActivity().setResult(Activity.RESULT_OK);	
					}else{
						user.setImglist(listSource);
						DBHelper.userTableDao.updateUser(user);
					}
					// When this upload makes the list one item longer than a full first page, the
					// pager jumps to page 1 so the new image is visible.
					if(listSource.size()==maxLine*colNum+1){
						viewpager.setCurrentItem(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(rpb != null)
						rpb.setVisibility(View.GONE);
				}
				
				// After the last file, a final setList redraws with server paths; otherwise the
				// next file is started.
				if(position==list.size()-1){
					setList(listSource);
				}else{
					uploadImgByList(list, position+1);
				}
			}
			@Override
			public void onFailRetCode(JSONObject reponse) {
				super.onFailRetCode(reponse);
				// A refused or failed upload drops its local entry, and the next file is started.
				listSource.remove(listSource.size()-1);
				setList(listSource);
				uploadImgByList(list, position+1);
			}
		});
	}
	
	ProgressDialog progressDialog = null;
	private String picPath;
	/**
	 * Dismisses any showing progress dialog, then rebuilds the grid from listSource.
	 */
	void initSource(){
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		setList(listSource);
	}
	
	void callCamera(int intentCode){
		if(Util.existSDcard()){
			Intent intent = new Intent();
			String path=StaticFactory.APKCardPath;
			
			File file=new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
			// Same capture flow as in uploadImg, but the request code is chosen by the caller.
			picPath=path+(new Date()).getTime();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picPath)));
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, intentCode);
		}else{
			showCustomToast("亲，请检查是否安装存储卡!");
		}
	}
	
	void callAlbum(ArrayList<String> tempList,int maxnum,int requestCode){
		if(Util.existSDcard()){
			String path=StaticFactory.APKCardPath;
			File file=new File(path);
			if(!file.exists()){
				file.mkdirs();
			}
			// With null the picker gets only the limit. Otherwise it gets a list of empty strings,
			// one for each image now in listSource.
			if(tempList==null){
				PhotoAlbumMainActivity_.intent(BYNewUserPicFragment.this).maxnum(maxnum).startForResult(requestCode);
			}else{
				ArrayList<String> emptyImagesList = new ArrayList<String>();
				
				for (int i = 0; i < listSource.size(); i++) {
					emptyImagesList.add("");
				}
				PhotoAlbumMainActivity_.intent(BYNewUserPicFragment.this).maxnum(maxnum).paths(emptyImagesList).startForResult(requestCode);
			}
			
		}else{
			showCustomToast("亲，请检查是否安装存储卡!");
		}
	}

	@OnActivityResult(EXCHANGEALBUM)
	void exchangeAlbum(int resultCode,Intent data){
		// Only result code 1 with data is accepted; the first path in the "images" extra replaces
		// the image recorded in imgid.
		if(resultCode == 1 && data != null){
			String path=data.getStringArrayListExtra( "images" ).get(0);
			exchangePhotoPost(path,imgid);
		}	
	}
	
	@OnActivityResult(EXCHANGECAMERA)
	void exchangeCamera(int resultCode,Intent data){
		// The camera result code is not checked; whether the file exists at picPath decides
		// whether the photo is used. It is copied in place before posting.
		if(picPath!=null){
			File file=new File(picPath);
	        if(file!=null&&file.exists()){
				ImageUtil.copyImage(picPath, picPath , getActivity());
				exchangePhotoPost(picPath,imgid);
	        }
		}
	};
	
	/**
	 * Always posts to the group endpoint with groupId; imgid is sent only when it is not 0.
	 */
	void exchangePhotoPost(String exImgPath,final int imgid){
		RequestParams params=getAjaxParams();
		try {
			params.put("file", new File(exImgPath));
			if (imgid != 0)
				params.put("imgid", imgid);
			params.put("groupId", groupId);
			String url = URL.UPLOAD_GROUP_ABLM;

			// The entry whose id matches imgid is pointed at the local file and redrawn. If
			// nothing matches, the index stays at the last element, and that entry is the one
			// updated on success.
			int tempPosition = listSource.size()-1;
			for (ImageBean source : listSource) {
				if(source.imgid==this.imgid){
					tempPosition = listSource.indexOf(source);
					source.imgpath = "file://"+exImgPath;
				}
			}
			initSource();
			final int finalIndex = tempPosition;
			ac.finalHttp.post(url, params, new MyJsonHttpResponseHandler(getActivity(),Util.progress_arr[4]) {
				RoundProgressBar rpb = null;
				@Override
				public void onSuccessRetCode(JSONObject reponse)
						throws Throwable {
						ImageBean ib = listSource.get(finalIndex);
						ib.imgid=reponse.getJSONObject("responses").getInt("imgid");
						ib.imgpath=reponse.getJSONObject("responses").getString("imgurl");
						getActivity().setResult(Activity.RESULT_OK);
						if(rpb != null)
							rpb.setVisibility(View.GONE);
				}
				
				@Override
				public void onProgress(long current, long count) {
					super.onProgress(current, count);
						int progress = (int)( 100
								* ((float)current / (float)count )); 
						if(progress > 0 && progress < 100){
							if(rpb == null){
								try{
									// The page is chosen as in uploadImgByList: an index beyond
									// the first page's capacity uses page 1.
									int cur = finalIndex > maxLine * colNum-1 ? 1 : 0;
									View v = viewpager.findViewWithTag(cur);
									if(v instanceof NoScrollGridView){
										NoScrollGridView ngv = (NoScrollGridView) v;
										View pv = ngv.getChildAt(finalIndex - cur*maxLine*colNum);
										if(pv != null)
											rpb = pv.findViewById(R.id.loadProgressBar);
									}	
								}catch(Exception e){
									e.printStackTrace();
								}
							}else{
								rpb.setVisibility(View.VISIBLE);
								rpb.setProgress(progress);
							}

						}
				}
				
				@Override
				public void onFailRetCode(JSONObject reponse) {
					super.onFailRetCode(reponse);
					if(rpb != null)
						rpb.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For the camera, the result code is not checked; the file at picPath must exist. For the
		// album, a progress dialog is opened here, and replaceList dismisses it through
		// initSource.
		if(requestCode==Camera){
			
			if(picPath!=null){
				File file=new File(picPath);
		        if(file!=null&&file.exists()){
					ImageUtil.copyImage(picPath, picPath , getActivity());
					ArrayList<String> tempList=new ArrayList<String>();
					tempList.add(picPath);
					uploadImgByList(tempList, 0);
		        }
		        
			}
		}else if(requestCode==Album){
			if(data!=null){
				ArrayList<String> tempList=data.getStringArrayListExtra("images");
				progressDialog = Util.progress(getActivity(), "正在处理");
				replaceList(tempList);
			}
		}
			
	}
	
}
