/*
 * Shows the current child of a group page between the group's start and end markup. The
 * constructor stores the group id, a zero index and the list of child ids in SharedContext, and
 * renderBody reads them back to choose the child. Switching to another group resets the index and
 * the list; reopening the same group keeps them.
 */
package hu.jalmetra.EContentViewer.Pages;

import android.util.Log;

import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.SharedContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.ContentToContent;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.ContentToContentDAO;

import java.util.ArrayList;

public class CPGroup extends ContentPage {

	private static final String TAG = "CPGroup";
	private static final String KEY_GROUPID = "groupId";
	private static final String KEY_GROUPINDEX = "groupIndex";
	private static final String KEY_GROUPLIST = "groupList";	

	public CPGroup(int ownerContentId, String lang) {
		super(ownerContentId, lang);
		
		Log.d(TAG,"constructor called: "+ownerContentId+", "+lang);
		ArrayList<ContentToContent> c2cs = ContentToContentDAO.getInstance(getContext())
				.selectByParentId(ownerContentId, lang);
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		for(ContentToContent c2c:c2cs){
			indexList.add(c2c.getChildId());
		}
		
		if(!SharedContext.containsKey(KEY_GROUPID)){
			SharedContext.pushValue(KEY_GROUPID, ownerContentId);
		}else{
			boolean groupChanged = false;
			Integer old_parentId = (Integer)SharedContext.getValue(KEY_GROUPID);
			if (!old_parentId.equals(ownerContentId)){
				groupChanged = true;
			}
			
			if(groupChanged){
				SharedContext.pushValue(KEY_GROUPID, ownerContentId);
				SharedContext.removeValue(KEY_GROUPINDEX);
			}
		}
		
		// The child list is stored only together with a fresh index, so revisiting the same group
		// keeps both the index and the list saved earlier.
		if(!SharedContext.containsKey(KEY_GROUPINDEX)){
			SharedContext.pushValue(KEY_GROUPINDEX, 0);
			SharedContext.pushValue(KEY_GROUPLIST, indexList);
		}
		
	}

	@Override
	protected void renderBody() {
		String tmp = "";
		if (!Toolkit.isNullOrEmpty(getContent().getContent_start())) {
			tmp += getContent().getContent_start();
		}
		
		@SuppressWarnings("unchecked")
		ArrayList<Integer> indexList = (ArrayList<Integer>)SharedContext.getValue(KEY_GROUPLIST);
		Integer index = (Integer)SharedContext.getValue(KEY_GROUPINDEX);
		
		Content child = null;
		// Checks that the stored index is in range. With three children, index 2 loads the last
		// child and index 3 shows no child.
		if(indexList.size()-1 >= index){
			child = ContentDAO.getInstance(getContext())
					.selectByPriKey(indexList.get(index), getLang());	
		}
		
		if(child!=null && !Toolkit.isNullOrEmpty(child.getContent_start())) {
			tmp += child.getContent_start();
		}
		
		if (!Toolkit.isNullOrEmpty(getContent().getContent_end())) {
			tmp += getContent().getContent_end();
		}
		
		setContentPart(Enums.PagePartName.ptnBody, tmp);
	}
}
