// Stand-in for the doris media picker's picker screen (library not served by any registry): lists
// the images, videos or audio files found on external storage, lets the user tick between the
// parameter's min and max of them, and returns them on confirm.
package com.doris.media.picker.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.doris.media.picker.R
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.utils.MediaUtils

class MediaPickerActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_PARAMETER = "MediaPickerParameter"
        const val EXTRA_REQUEST_CODE = "MediaPickerRequestCode"
        const val EXTRA_RESULT = "MediaPickerResult"
    }

    private lateinit var parameter: MediaPickerParameter
    private val items = ArrayList<MediaModel>()
    private val picked = ArrayList<MediaModel>()
    private val adapter = Adapter()
    private lateinit var confirm: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parameter = intent.getSerializableExtra(EXTRA_PARAMETER) as? MediaPickerParameter ?: MediaPickerParameter()
        if (parameter.isStatusThemeDark && Build.VERSION.SDK_INT >= 23) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.media_picker_activity)
        // Backing out still tells the caller which request this was.
        setResult(Activity.RESULT_CANCELED, Intent().putExtra(EXTRA_REQUEST_CODE, parameter.requestCode))

        findViewById<TextView>(R.id.media_picker_title)!!.setText(
            when (parameter.type) {
                MediaPickerParameter.TYPE_AUDIO -> R.string.media_picker_title_audio
                MediaPickerParameter.TYPE_VIDEO -> R.string.media_picker_title_video
                else -> R.string.media_picker_title_image
            }
        )
        confirm = findViewById(R.id.media_picker_confirm)!!
        confirm.setOnClickListener { onConfirm() }
        updateConfirm()

        val list = findViewById<RecyclerView>(R.id.media_picker_list)!!
        list.layoutManager = GridLayoutManager(this, maxOf(1, parameter.spanCount))
        list.adapter = adapter

        val root = Environment.getExternalStorageDirectory()
        Thread {
            val found = MediaUtils.findMedia(root, parameter.type, true)
            runOnUiThread { onLoaded(found) }
        }.start()
    }

    private fun onLoaded(found: ArrayList<MediaModel>) {
        items.clear()
        items.addAll(found)
        adapter.notifyDataSetChanged()
        findViewById<View>(R.id.media_picker_empty)!!.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun onItemClick(model: MediaModel) {
        when {
            picked.contains(model) -> picked.remove(model)
            parameter.max == 1 -> {
                picked.clear()
                picked.add(model)
            }
            picked.size >= parameter.max -> {
                Toast.makeText(this, getString(R.string.media_picker_max, parameter.max), Toast.LENGTH_SHORT).show()
                return
            }
            else -> picked.add(model)
        }
        adapter.notifyDataSetChanged()
        updateConfirm()
    }

    private fun updateConfirm() {
        confirm.text = getString(R.string.media_picker_confirm, picked.size, parameter.max)
    }

    private fun onConfirm() {
        if (picked.isEmpty() || picked.size < parameter.min) {
            Toast.makeText(this, getString(R.string.media_picker_min, maxOf(1, parameter.min)), Toast.LENGTH_SHORT).show()
            return
        }
        val data = Intent()
            .putExtra(EXTRA_REQUEST_CODE, parameter.requestCode)
            .putParcelableArrayListExtra(EXTRA_RESULT, ArrayList(picked))
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val check: CheckBox = view.findViewById(R.id.media_picker_check)!!
        val name: TextView = view.findViewById(R.id.media_picker_name)!!
        val info: TextView = view.findViewById(R.id.media_picker_info)!!
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.media_picker_item, parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val model = items[position]
            holder.name.text = model.name
            holder.info.text = if (parameter.type == MediaPickerParameter.TYPE_IMAGE) {
                model.sizeTransform
            } else {
                model.durationTransform + "  " + model.sizeTransform
            }
            holder.check.isChecked = picked.contains(model)
            holder.itemView.setOnClickListener { onItemClick(model) }
        }
    }
}
