/*
 * Lets the data binding runtime turn layout resources and view tags into generated binding
 * classes. Two tables are filled when the class loads: LAYOUT_ID_TO_KEY maps R.layout ids to local
 * keys 1 to 6, and LayoutIds.KEY_TO_LAYOUT_ID maps tag strings of the form "layout/<name>_0" back
 * to R.layout ids. getLayoutId resolves a tag to an id. getDataBinder maps an id to its local key,
 * checks that the view's tag matches that layout, and then builds the binding. collectDependencies
 * points the runtime at the base adapters mapper.
 */
package com.jaldedex.ringtone.maker;

import app.databinding.ui.list.binding.CategoryItemBinding;
import app.databinding.ui.list.binding.GridItemBinding;
import app.databinding.ui.list.binding.MediaItemBinding;
import app.databinding.ui.list.binding.PickerItemBinding;
import app.databinding.ui.list.binding.SubTitleBinding;
import app.databinding.ui.list.binding.TextItemBinding;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local keys start at 1 because SparseIntArray.get returns 0 for an absent id, and getDataBinder
   * reads 0 as a layout that is not handled here.
   */
  final static int LAYOUT_DIALOGCOMMONCLOSE = 1;
  final static int LAYOUT_DIALOGCONFIRMDELETE = 2;
  final static int LAYOUT_DIALOGGRIDVIEW = 3;
  final static int LAYOUT_DIALOGWAITING = 4;
  final static int LAYOUT_ITEMFUNCTIONCHOICE = 5;
  final static int LAYOUT_ITEMMUSICINFO = 6;
  /**
   * This is filled by the static block at the end of the class, with one entry for each of the six
   * layout constants.
   */
  public final static SparseIntArray LAYOUT_ID_TO_KEY = new SparseIntArray(6);

  public static class LayoutIds {
	/**
	 * Each key is the tag the runtime stores on a layout's root view, the layout name followed by
	 * "_0".
	 */
	public static final HashMap<String, Integer> KEY_TO_LAYOUT_ID = new HashMap<String, Integer>(6);

	static {
	  KEY_TO_LAYOUT_ID.put("layout/dialog_common_close_0", R.layout.dialog_common_close);
	  KEY_TO_LAYOUT_ID.put("layout/dialog_confirm_delete_0", R.layout.dialog_confirm_delete);
	  KEY_TO_LAYOUT_ID.put("layout/dialog_grid_view_0", R.layout.dialog_grid_view);
	  KEY_TO_LAYOUT_ID.put("layout/dialog_waiting_0", R.layout.dialog_waiting);
	  KEY_TO_LAYOUT_ID.put("layout/item_function_choice_0", R.layout.item_function_choice);
	  KEY_TO_LAYOUT_ID.put("layout/item_music_info_0", R.layout.item_music_info);
	}
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> dataBinderMappers = new ArrayList<DataBinderMapper>(1);
    // Only the base adapters mapper is returned, so the runtime also consults it for ids this
    // class does not handle.
    dataBinderMappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return dataBinderMappers;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view,
      int layoutId) {
    // An id that is not in the table gives 0, which skips straight to return null.
    int localizedLayoutId = LAYOUT_ID_TO_KEY
        .get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is needed to confirm which layout the view came from, so a view without a tag
      // fails at once.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag for its layout and otherwise throws with the layout
      // name. For example, R.layout.dialog_grid_view maps to 3, needs the tag
      // "layout/dialog_grid_view_0" and yields a GridItemBinding.
      switch(localizedLayoutId) {
        case LAYOUT_DIALOGCOMMONCLOSE: {
          if("layout/dialog_common_close_0".equals(tag)) {
            return new PickerItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_common_close is invalid. Received: " + tag);
        }
        case LAYOUT_DIALOGCONFIRMDELETE: {
          if("layout/dialog_confirm_delete_0".equals(tag)) {
            return new SubTitleBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_confirm_delete is invalid. Received: " + tag);
        }
        case LAYOUT_DIALOGGRIDVIEW: {
          if("layout/dialog_grid_view_0".equals(tag)) {
            return new GridItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_grid_view is invalid. Received: " + tag);
        }
        case LAYOUT_DIALOGWAITING: {
          if("layout/dialog_waiting_0".equals(tag)) {
            return new CategoryItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_waiting is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMFUNCTIONCHOICE: {
          if("layout/item_function_choice_0".equals(tag)) {
            return new TextItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_function_choice is invalid. Received: " + tag);
        }
        case LAYOUT_ITEMMUSICINFO: {
          if("layout/item_music_info_0".equals(tag)) {
            return new MediaItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_music_info is invalid. Received: " + tag);
        }
      }
    }
    // This is reached for any id whose local key is 0.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before any lookup. Otherwise only the first view's tag is
    // checked for null, and the method returns null in every case.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_ID_TO_KEY
        .get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Variable names are kept only for messages; none are kept here.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0 without consulting the map.
    if(tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIds.KEY_TO_LAYOUT_ID
        .get(tag);
    // An unknown tag also gives 0, the same "no layout" value that getDataBinder uses.
    return tmpVal == null ? 0 : tmpVal;
  }

  static {
    // This runs when the class loads, so both getDataBinder overloads find these six entries on
    // their first call.
    LAYOUT_ID_TO_KEY.put(R.layout.dialog_common_close, LAYOUT_DIALOGCOMMONCLOSE);
    LAYOUT_ID_TO_KEY.put(R.layout.dialog_confirm_delete, LAYOUT_DIALOGCONFIRMDELETE);
    LAYOUT_ID_TO_KEY.put(R.layout.dialog_grid_view, LAYOUT_DIALOGGRIDVIEW);
    LAYOUT_ID_TO_KEY.put(R.layout.dialog_waiting, LAYOUT_DIALOGWAITING);
    LAYOUT_ID_TO_KEY.put(R.layout.item_function_choice, LAYOUT_ITEMFUNCTIONCHOICE);
    LAYOUT_ID_TO_KEY.put(R.layout.item_music_info, LAYOUT_ITEMMUSICINFO);
  }
}
