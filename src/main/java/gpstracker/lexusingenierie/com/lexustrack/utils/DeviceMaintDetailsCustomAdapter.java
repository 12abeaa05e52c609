/*
 * Binds maintenance entries to list rows on a maintenance detail screen, where one display mode
 * string decides which date and value sections appear. getView inflates a row or reuses one and
 * caches its child views in a DeviceHolder tag. It then fills in the text, dates and photo
 * buttons, and wires delete, edit, the enable switch and photo taps back to the owning activity by
 * row position. The activity does the deleting, updating, gallery, photo display and image
 * download work. The adapter keeps the very list it hands to ArrayAdapter, and its add and remove
 * overrides edit that list and then ask the view to redraw.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import gpstracker.lexusingenierie.com.lexustrack.MaintenanceDetailType1Activity;
import gpstracker.lexusingenierie.com.lexustrack.R;
import gpstracker.lexusingenierie.com.lexustrack.data.DeviceData;
import gpstracker.lexusingenierie.com.lexustrack.data.MaintenanceItem;
import gpstracker.lexusingenierie.com.lexustrack.data.UserData;

import java.util.ArrayList;
import java.util.Collection;

public class DeviceMaintDetailsCustomAdapter extends ArrayAdapter<MaintenanceItem> {
    /**
     * The constructor replaces this empty list with the caller's list, so the caller and this
     * adapter share one list, and a change made by either shows at the next redraw.
     */
    ArrayList<MaintenanceItem> data = new ArrayList<>();
    Context context;
    int layoutResourceId;
    private final UserData m_user;
    private final Dialog m_clsDialog;
    private final MaintenanceDetailType1Activity m_clsActivity;
    private final String m_strDisplay;

    /**
     * context must be an Activity, because getView casts it to get a layout inflater. strDisplay
     * is compared with equals, so it must not be null.
     */
    public DeviceMaintDetailsCustomAdapter(MaintenanceDetailType1Activity activity, Context context, int resource, ArrayList<MaintenanceItem> list, UserData user, DeviceData device, Dialog clsDialog, String strDisplay) {
        super(context, resource, list);
        layoutResourceId = resource;
        this.context = context;
        this.data = list;
        m_user = user;
        m_clsActivity = activity;
        m_clsDialog = clsDialog;
        m_strDisplay = strDisplay;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View row = view;
        DeviceHolder holder;
        try {
            // A recycled row carries the holder stored by setTag below, so findViewById runs only
            // once for each inflated row.
            if (view != null) {
                holder = (DeviceHolder) view.getTag();
            } else {

                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new DeviceHolder();
                holder.textName = row.findViewById(R.id.textView1);
                holder.fromDate = row.findViewById(R.id.textView2);
                holder.dateLabel = row.findViewById(R.id.date_start_rowadapter);
                holder.dateEndLabel = row.findViewById(R.id.date_end_rowadapter);
                holder.toDate = row.findViewById(R.id.textView3);
                holder.value1 = row.findViewById(R.id.value1);
                holder.value1Label = row.findViewById(R.id.value1label);
                holder.value2 = row.findViewById(R.id.value2);
                holder.value2Label = row.findViewById(R.id.value2label);
                holder.enable = row.findViewById(R.id.option_enable);
                holder.layoutValues = row.findViewById(R.id.layoutValuesAdapter);
                holder.layoutDate = row.findViewById(R.id.layoutDateAdapter);
                holder.img1 = row.findViewById(R.id.img1);
                holder.img2 = row.findViewById(R.id.img2);
                holder.img3 = row.findViewById(R.id.img3);
                holder.deleteBtn = row.findViewById(R.id.deleteMaintenanceDetail);
                holder.editBtn = row.findViewById(R.id.editMaintenanceDetail);
                row.setTag(holder);
            }

            // position is an index into data at bind time, and the same number is captured by
            // every click listener set up below.
            MaintenanceItem item = data.get(position);
            holder.textName.setText(item.getName());
            holder.value1.setText(item.getValue1());
            holder.value2.setText(item.getValue2());

            try {
                // Dates are stored as numeric strings. A null or non-numeric value is logged and
                // shown empty, so the rest of the row still binds.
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
            // m_strDisplay is final, so every row of this adapter gets the same section layout.
            // For example, "drain" relabels the start date as a single date and hides the end date
            // and its label.
            if (m_strDisplay.equals("insurance_visite")) {
                holder.layoutValues.setVisibility(View.GONE);
            }
            if (m_strDisplay.equals("card")) {
                holder.layoutDate.setVisibility(View.GONE);
            }
            if (m_strDisplay.equals("drain")) {
                holder.dateLabel.setText(m_clsActivity.getString(R.string.date));
                holder.toDate.setVisibility(View.GONE);
                holder.dateEndLabel.setVisibility(View.GONE);
            }
            // "interview" mode shows one date and one value, relabelled as a price, and hides the
            // second value and its label.
            if (m_strDisplay.equals("interview")) {
                holder.dateLabel.setText(m_clsActivity.getString(R.string.date));
                holder.toDate.setVisibility(View.GONE);
                holder.dateEndLabel.setVisibility(View.GONE);
                holder.value1Label.setText(m_clsActivity.getString(R.string.price));
                holder.value1.setVisibility(View.VISIBLE);
                holder.value2Label.setVisibility(View.GONE);
                holder.value2.setVisibility(View.GONE);
            }
            // Photo slots are numbered 1 to 3, and setPhotoEvents and the activity calls use the
            // same numbering.
            fillPhoto(holder.img1, item.getPhoto1(), item.getFileName1(), position, 1);
            fillPhoto(holder.img2, item.getPhoto2(), item.getFileName2(), position, 2);
            fillPhoto(holder.img3, item.getPhoto3(), item.getFileName3(), position, 3);
            // The anonymous listeners need a final reference, so the enable listener reads the
            // switch through this copy.
            final DeviceHolder finalHolder = holder;
            holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete first asks for confirmation. Only "Oui" passes the bound position to
                    // deleteModel, and "Non" just closes the dialog.
                    new AlertDialog.Builder(getContext())
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Suppression " + item.getName())
                            .setMessage("Êtes-vous sur de vouloir supprimer l'item? ")
                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    m_clsActivity.deleteModel(position);
                                }
                            })
                            .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
            // Edit hands the bound position to the activity, which does the update.
            holder.editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_clsActivity.updateModel(position, true);
                }
            });
            // The notification flag is a string: only "1" turns the switch on, and null or any
            // other value turns it off.
            if (item.getNotificationEnabled() != null && item.getNotificationEnabled().equals("1"))
                holder.enable.setChecked(true);
            else
                holder.enable.setChecked(false);
            holder.enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A switch toggles itself before its click listener runs, so isChecked here
                    // gives the activity the new state.
                    m_clsActivity.updateEnableDisable(position, finalHolder.enable.isChecked());
                }
            });
            // Each photo button acts on the bitmap it had at bind time: with no bitmap a tap opens
            // the gallery for that slot, and with one it opens the photo viewer.
            setPhotoEvents(holder.img1, position, 1, item.getPhoto1());
            setPhotoEvents(holder.img2, position, 2, item.getPhoto2());
            setPhotoEvents(holder.img3, position, 3, item.getPhoto3());
        } catch (Exception e) {
            // Any other failure is logged, and the row is returned with whatever was already
            // bound.
            e.printStackTrace();
        }
        return row;
    }

    /**
     * Replaces the button's click listener on every bind. clsBitmap only picks which activity call
     * a tap makes: showGallery or displayWindowPhoto.
     */
    private void setPhotoEvents(ImageButton element, final int position, final int intPos, final Bitmap clsBitmap) {
        try {
            element.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clsBitmap == null) {
                        m_clsActivity.showGallery(position, intPos);
                    } else {
                        try {
                            m_clsActivity.displayWindowPhoto(position, intPos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any file name containing "http", anywhere in the string, asks the activity to download into
     * this button. The button then shows the in-memory bitmap at once, or the placeholder photo
     * drawable if there is none. Errors are ignored.
     */
    private void fillPhoto(ImageButton element, Bitmap clsBitmap, String filename, int index, int intPos) {
        try {
            // Remote photos are loaded into the button by the activity
            if (filename != null && filename.contains("http")) {
                m_clsActivity.downloadImage(element, filename, index, intPos);
            }
            if (clsBitmap != null) {
                element.setImageBitmap(clsBitmap);
            } else {
                element.setImageResource(R.drawable.photo);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Caches the row's child views so a reused row is filled in without looking them up again.
     */
    static class DeviceHolder {
        TextView textName;
        TextView fromDate;
        TextView toDate;
        public TextView dateLabel;
        public TextView dateEndLabel;
        public TextView value1;
        public TextView value1Label;
        public TextView value2;
        public TextView value2Label;
        public SwitchCompat enable;
        public LinearLayout layoutValues;
        public LinearLayout layoutDate;
        public ImageButton img1;
        public ImageButton img2;
        public ImageButton img3;
        public ImageButton deleteBtn;
        public ImageButton editBtn;
    }

    /**
     * This and the overrides below edit the shared list directly and then call
     * notifyDataSetChanged so the list view rebinds. A failure is logged and leaves no redraw
     * request.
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
     * Returns the live shared list, so edits to it skip notifyDataSetChanged until one of the
     * overrides is called.
     */
    public ArrayList<MaintenanceItem> getData() {
        return data;
    }
}
