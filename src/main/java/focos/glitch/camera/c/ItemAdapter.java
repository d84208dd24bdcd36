/*
 * Keeps the item strings and leaves three hooks to subclasses: createView builds a bare cell, bind
 * fills it from one string, and onClick reacts to a tap. RecyclerView calls onCreateViewHolder and
 * then onBindViewHolder, and these two connect the hooks.
 */
package focos.glitch.camera.c;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

// What the list adapters share: one view per string item, and a tap handing that string on.
abstract class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {

    /**
     * The constructor stores the caller's array as it is, with no copy. Its length is the item
     * count.
     */
    final String[] items;

    ItemAdapter(String[] items) {
        this.items = items;
    }

    abstract View createView(ViewGroup parent);

    abstract void bind(View view, String item);

    abstract void onClick(View view, String item);

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(createView(parent));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The item is captured on each bind, so a recycled cell reports the item it shows now, not
        // the one it first held.
        final String item = items[position];
        bind(holder.itemView, item);
        // Every bind sets a new listener, which replaces the one from the cell's previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemAdapter.this.onClick(view, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
