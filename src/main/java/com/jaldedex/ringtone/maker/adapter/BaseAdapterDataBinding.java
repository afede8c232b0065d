/*
 * Binds list rows through data binding. In convert, each row gets its item in one binding
 * variable, optionally its layout position in a second, and then every extra variable stored in
 * bindingMaps. Variable ids of 0 or below switch the item and position bindings off, and the
 * position binding is off by default.
 */
package com.jaldedex.ringtone.maker.adapter;

import androidx.databinding.ViewDataBinding;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基类adapter,databind
 */
public class BaseAdapterDataBinding<T, D extends ViewDataBinding> extends BaseQuickAdapter<T, BaseDataBindingHolder<D>> {
    /**
     * Binding variable id that receives the row's item; it is set once in the constructor.
     */
    private int bindingItemVariable;
    public HashMap<Integer, Object> bindingMaps;
    private int bindingPosition;

    public BaseAdapterDataBinding(int layoutResId, int variableId) {
        this(layoutResId, variableId, null);
    }

    public BaseAdapterDataBinding(int layoutResId, int variableId, List<T> data) {
        super(layoutResId, data);
        this.bindingItemVariable = variableId;
    }

    /**
     * The argument is a binding variable id, not a row index; that variable receives each row's
     * layout position, and 0 or below disables it.
     */
    public void addBindingPosition(int bindingPosition) {
        this.bindingPosition = bindingPosition;
    }

    @Override
    public void convert(BaseDataBindingHolder<D> helper, T item) {
        D dataBinding = helper.getDataBinding();
        if (dataBinding != null) {

            if (bindingItemVariable > 0) {
                // 用于绑定数据源
                dataBinding.setVariable(bindingItemVariable, item);
            }
            if (bindingPosition > 0) {
                // 用于绑定位置
                dataBinding.setVariable(bindingPosition, helper.getLayoutPosition());
            }

            // Map entries are applied last, so an entry whose id equals the item or position
            // variable overrides that value.
            if (bindingMaps != null && bindingMaps.size() > 0) {
                Set<Map.Entry<Integer, Object>> set = bindingMaps.entrySet();
                for (Map.Entry<Integer, Object> map : set) {
                    dataBinding.setVariable(map.getKey(), map.getValue());
                }
            }
        }
    }

    /**
     * Keys must be Integer variable ids, because convert reads each key as Integer; putAll
     * replaces entries that have the same id.
     */
    public void addBindingData(HashMap data) {
        if (bindingMaps == null) {
            bindingMaps = new HashMap<>();
        }
        // No redraw is requested, so new values only reach rows that are bound after this call.
        bindingMaps.putAll(data);
    }

    public void addBindingData(int key, Object data) {
        if (bindingMaps == null) {
            bindingMaps = new HashMap<>();
        }
        bindingMaps.put(key, data);
    }
}
