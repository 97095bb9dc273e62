/*
 * Shows a single-choice dialog of actions for one video and carries out the chosen action against
 * the favourite and history DAOs. showActionDialog builds the menu from a string array picked by
 * the activity's refer value. The clicked position is passed as an index to handleAction, which
 * updates storage, refreshes the given adapter and shows a toast. The order of each string array
 * must therefore match cases 0, 1 and 2.
 */
package com.belvilor.android.tv_vertical_babydance.components;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.FavVideoDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.tv_vertical_babydance.R;
import com.belvilor.android.tv_vertical_babydance.ui.BaseActivity;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.AbsListAdapter;
import com.belvilor.android.tv_vertical_babydance.ui.adapters.VideoActionAdapter;

public class VideoAction {

	private BaseActivity mContext;

	public VideoAction(BaseActivity context) {
		mContext = context;
	}

	public void showActionDialog(Video video, AbsListAdapter mAdapter) {
		createShowDialog(video, mAdapter);
	}

	/**
	 * Case 2 removes the video from the adapter's list before deleting it from history storage. It
	 * casts the video to HisVideo, so the item must be a HisVideo. Case 1 does nothing, and shows
	 * no toast, when no favourite with the same wid exists.
	 */
	private void handleAction(Video video, int item, AbsListAdapter mAdapter) {
		switch (item) {
		case 0:
			DaoManager.getDao(FavVideoDao.class).save(new FavVideo(video));
			mAdapter.notifyDataSetChanged();
			CommonUtil.showToast(mContext, R.string.action_fav_tip, Toast.LENGTH_SHORT);
			break;
		case 1:
			FavVideo fv = DaoManager.getDao(FavVideoDao.class).getForEq(FavVideo.class, "wid", video.wid);
			if(fv != null) {
				DaoManager.getDao(FavVideoDao.class).delete(fv);
				mAdapter.notifyDataSetChanged();
				CommonUtil.showToast(mContext, R.string.action_un_fav_tip, Toast.LENGTH_SHORT);
			}
			break;
		case 2:
			mAdapter.getList().remove(video);
			mAdapter.notifyDataSetChanged();
			DaoManager.getDao(HisVideoDao.class).delete((HisVideo)video);
			CommonUtil.showToast(mContext, R.string.action_del_his_tip, Toast.LENGTH_SHORT);
			break;
		}
	}

	private void createShowDialog(final Video video, final AbsListAdapter adapter) {
		VideoActionAdapter actionAdapter = new VideoActionAdapter(mContext);
		int actionArrayResourceId;
		// A refer of "phis" selects the history menu array; any other value, including null,
		// selects the favourites array.
		if("phis".equals(mContext.getRefer())) {
			actionArrayResourceId = R.array.menu_his_fav_action; 
		} else {
			actionArrayResourceId = R.array.menu_fav_action; 
		}
		actionAdapter.setList(mContext.getResources().getStringArray(actionArrayResourceId));
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setSingleChoiceItems(actionAdapter, 0, 
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handleAction(video, which, adapter);
			}
		});
		if(!mContext.isFinishing()) {
			builder.show();
		}
	}
}
