/*
 * Feeds a list widget with one row per Document. The constructor keeps the caller's list itself
 * rather than a copy, so later changes to that list show up once the adapter refreshes. getView
 * inflates or reuses a row, points the FileHolder fields at its views, shows the checkbox only
 * when isShow is true, and writes the title and time. Ticking a box copies the new state into that
 * row's document and hands the document to the listener from setOnShowItemClickListener, which
 * must be set before any row is bound.
 */
package welnozo.example.android.illuminometer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import welnozo.example.android.illuminometer.R;
import welnozo.example.android.illuminometer.bean.Document;
import welnozo.example.android.illuminometer.holder.FileHolder;

import java.util.ArrayList;
import java.util.List;

public class FileAdapter extends BaseAdapter{
    private List<Document> documents = new ArrayList<>();
    Context context;
    /**
     * Holds whichever holder was created last; getView looks up every view from convertView before
     * using it, so the fields point at the row being bound.
     */
    FileHolder fileHolder;
    private Document document;

    public interface OnShowItemClickListener {
        void onShowItemClick(Document doc);
    }

    public FileAdapter(Context context, List<Document> list) {
        this.context = context;
        this.documents = list;
    }

    private OnShowItemClickListener onShowItemClickListener;

    public void setOnShowItemClickListener(OnShowItemClickListener onShowItemClickListener) {
        this.onShowItemClickListener = onShowItemClickListener;
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public Object getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift when documents are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.filelist_adapterlayout, null);
            fileHolder = new FileHolder();
            convertView.setTag(fileHolder);
        } else {
            convertView.getTag();
        }
        fileHolder.iv = convertView.findViewById(R.id.iv);
        fileHolder.iv_fileIcon = convertView.findViewById(R.id.iv_fileIcon);
        fileHolder.tv_fileTitle = convertView.findViewById(R.id.tv_fileTitle);
        fileHolder.tv_time = convertView.findViewById(R.id.tv_time);
        fileHolder.checkBox = convertView.findViewById(R.id.checkbox);
        document=documents.get(position);
        if (document.isShow()){
            fileHolder.checkBox.setVisibility(View.VISIBLE);
        }else{
            fileHolder.checkBox.setVisibility(View.GONE);
        }
        fileHolder.iv_fileIcon.setImageResource(R.drawable.file_rel);
        fileHolder.tv_fileTitle.setText(documents.get(position).getFile_title());
        fileHolder.tv_time.setText(documents.get(position).getFile_time());
        // The listener is set before setChecked so it replaces the one a recycled row still
        // carries. If setChecked below changes the box's state, this listener fires and passes
        // this row's document on.
        fileHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Use this row's document, not the one bound last
                Document rowDocument = documents.get(position);
                if (isChecked){
                    rowDocument.setChecked(true);
                }else{
                    rowDocument.setChecked(false);
                }
                onShowItemClickListener.onShowItemClick(rowDocument);
            }
        });
        // Restores the saved state, since a recycled checkbox still shows the previous row's tick.
        fileHolder.checkBox.setChecked(document.isChecked());
        return convertView;
    }
}
