/*
 * Lists genre names in list_item_new_genre rows, recycling rows through a view holder kept in each
 * row's tag. The count and items are read straight from the array given to the constructor, not
 * from the base adapter's own storage.
 */
package garremex.com.movistarsixseconds.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import garremex.com.movistarsixseconds.R;

public class GenresAdapter extends ArrayAdapter<Object> {

    Object[] objectsArray;

    public GenresAdapter(Context context, String[] objects) {
        // No objects reach the base class, which is why getCount and getItem are overridden to
        // read objectsArray.
        super(context, R.layout.list_item_new_genre);
        objectsArray = objects;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_new_genre, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The constructor accepts only a String array, so this check passes for every non-null
        // entry; a null entry leaves the recycled row's old text in place.
        if (objectsArray[position] instanceof String) {
            viewHolder.lblName.get().setText((String) objectsArray[position]);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return objectsArray.length;
    }

    @Override
    public Object getItem(int position) {
        return objectsArray[position];
    }

    private class ViewHolder {
        /**
         * The row holds its TextView strongly, so this weak reference stays valid as long as the
         * row that owns this holder exists.
         */
        public WeakReference<TextView> lblName;

        public ViewHolder(View parentView) {
            lblName = new WeakReference<>((TextView) parentView.findViewById(R.id.lbl_name));
        }
    }

}
