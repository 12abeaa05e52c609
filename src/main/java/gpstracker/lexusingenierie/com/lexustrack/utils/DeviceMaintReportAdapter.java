/*
 * Binds maintenance entries into report rows, one per item, with its device name, maintenance
 * name, type icon, values and dates. Each row picks its sections from the item's own type, not
 * from one fixed mode. getView inflates a row or reuses one with cached views and fills in its
 * fields. It then resets every type-dependent part to its default before applying the type's
 * changes, and visits and insurance also get a remaining-day count. Rows carry no click handlers,
 * and the activity is used only for label strings. List edits go through overrides that change the
 * shared list and request a redraw.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.R;
import gpstracker.lexusingenierie.com.lexustrack.ReportGlobalMaintenance;
import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceItem;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceMaintReportAdapter extends ArrayAdapter<MaintenanceItem> {
    /**
     * The constructor swaps in the caller's list, and ArrayAdapter is given the same list, so both
     * read and edit one list.
     */
    ArrayList<MaintenanceItem> data = new ArrayList<>();
    Context context;
    int layoutResourceId;
    private final UserData m_user;
    private final ReportGlobalMaintenance m_clsActivity;

    /**
     * context must be an Activity, because getView casts it to get a layout inflater.
     */
    public DeviceMaintReportAdapter(Context context, int resource, ArrayList<MaintenanceItem> list, UserData user, ReportGlobalMaintenance clsActivity) {
        super(context, resource, list);
        layoutResourceId = resource;
        this.context = context;
        this.data = list;
        m_user = user;
        m_clsActivity = clsActivity;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row = view;
        DeviceHolder holder;
        try {
            if (view != null) {
                holder = (DeviceHolder) view.getTag();
            } else {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new DeviceHolder();
                holder.textName = row.findViewById(R.id.textView1);
                holder.nbrDays = row.findViewById(R.id.nbrDays);
                holder.textMaintenanceName = row.findViewById(R.id.textmaintenancename);
                holder.textTypeName = row.findViewById(R.id.textmaintenancetype);
                holder.fromDate = row.findViewById(R.id.textView2);
                holder.dateLabel = row.findViewById(R.id.date_start_rowadapter);
                holder.dateEndLabel = row.findViewById(R.id.date_end_rowadapter);
                holder.toDate = row.findViewById(R.id.textView3);
                holder.value1 = row.findViewById(R.id.value1);
                holder.value1Label = row.findViewById(R.id.value1label);
                holder.value2 = row.findViewById(R.id.value2);
                holder.value2Label = row.findViewById(R.id.value2label);
                holder.imgeIconReportMaintenance = row.findViewById(R.id.iconMainReport);
                holder.layoutValues = row.findViewById(R.id.layoutValuesAdapter);
                holder.layoutDate = row.findViewById(R.id.layoutDateAdapter);
                row.setTag(holder);
            }

            MaintenanceItem item = data.get(position);


            holder.textName.setText(item.getDevName());
            holder.textMaintenanceName.setText(item.getName());
            holder.textTypeName.setText(item.getType());
            holder.value1.setText(item.getValue1());
            holder.value2.setText(item.getValue2());
            // The icon is looked up from "option_" plus the item type, so the type "drain" is
            // looked up as "option_drain".
            int resId = MarkerUtil.getMaintenanceICON("option_" + item.getType());
            holder.imgeIconReportMaintenance.setImageResource(resId);

            try {
                // A null or non-numeric date string is logged and shown empty, so the remaining
                // fields still bind.
                holder.fromDate.setText(MarkerUtil.getFormatedDateWithoutTime(Long.valueOf(item.getDateFrom()), m_user.getTimezone()));
            } catch (Exception e) {
                e.printStackTrace();
                holder.fromDate.setText("");
            }


            try {
                holder.toDate.setText(MarkerUtil.getFormatedDateWithoutTime(Long.valueOf(item.getDateTo()), m_user.getTimezone()));
            } catch (Exception e) {
                e.printStackTrace();
                holder.toDate.setText("");
            }

            // A recycled row may have shown another type: its sections, labels and day count are
            // set back before this type's own changes below.
            holder.layoutValues.setVisibility(View.VISIBLE);
            holder.layoutDate.setVisibility(View.VISIBLE);
            holder.toDate.setVisibility(View.VISIBLE);
            holder.dateEndLabel.setVisibility(View.VISIBLE);
            holder.value2Label.setVisibility(View.VISIBLE);
            holder.value2.setVisibility(View.VISIBLE);
            holder.dateLabel.setText(m_clsActivity.getString(R.string.start_date));
            holder.value1Label.setText(m_clsActivity.getString(R.string.maintValue1));
            holder.nbrDays.setText("");

            // getType must not be null: a null type throws here, the outer catch logs it, and the
            // row keeps the defaults set above. For visits, values are hidden and the day count
            // gets the suffix " jr(s)", so a count of 12 shows "12 jr(s)".
            if (item.getType().equals("visit")) {
                holder.layoutValues.setVisibility(View.GONE);
                holder.nbrDays.setText(MarkerUtil.calculateRemainingDays(item) + " jr(s)");
            }
            if (item.getType().equals("insurance")) {
                holder.layoutValues.setVisibility(View.GONE);
                holder.nbrDays.setText(MarkerUtil.calculateRemainingDays(item) + " jr(s)");
            }
            // "card" rows hide the whole date section and keep the two values.
            if (item.getType().equals("card")) {
                holder.layoutDate.setVisibility(View.GONE);
            }
            if (item.getType().equals("drain")) {
                holder.dateLabel.setText(m_clsActivity.getString(R.string.date));
                holder.toDate.setVisibility(View.GONE);
                holder.dateEndLabel.setVisibility(View.GONE);
            }
            // Type "interviews" shows one date and one value labelled as a price, and hides the
            // end date and the second value.
            if (item.getType().equals("interviews")) {
                holder.dateLabel.setText(m_clsActivity.getString(R.string.date));
                holder.toDate.setVisibility(View.GONE);
                holder.dateEndLabel.setVisibility(View.GONE);
                holder.value1Label.setText(m_clsActivity.getString(R.string.price));
                holder.value1.setVisibility(View.VISIBLE);
                holder.value2Label.setVisibility(View.GONE);
                holder.value2.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // A failure is logged, and the row is returned partly bound, or null if it failed
            // before a new row was inflated.
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Caches the row's child views, including the day count and type icon that only report rows
     * have.
     */
    static class DeviceHolder {
        TextView textName;
        TextView nbrDays;
        TextView textMaintenanceName;
        TextView textTypeName;
        TextView fromDate;
        TextView toDate;
        public TextView dateLabel;
        public TextView dateEndLabel;
        public TextView value1;
        public TextView value1Label;
        public TextView value2;
        public TextView value2Label;
        public ImageView imgeIconReportMaintenance;
        public LinearLayout layoutValues;
        public LinearLayout layoutDate;
    }

    /**
     * This and the overrides below edit the shared list directly and call notifyDataSetChanged so
     * the report rebinds. A failure is only logged.
     */
    @Override
    public void add(MaintenanceItem object) {
        try {
            data.add(object);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addAll(Collection<? extends MaintenanceItem> collection) {
        try {
            data.addAll(collection);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void insert(MaintenanceItem object, int index) {
        try {
            data.add(index, object);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void remove(MaintenanceItem object) {
        try {
            data.remove(object);
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clear() {
        try {
            data.clear();
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of entries, or -1 only if reading the size throws.
     */
    public int size() {
        int size = -1;
        try {
            size = data.size();
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Returns the live shared list, not a copy.
     */
    public ArrayList<MaintenanceItem> getData() {
        return data;
    }
}
