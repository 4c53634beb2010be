package url.smsautoforwarding.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import url.smsautoforwarding.R;
import url.smsautoforwarding.data.Notification2;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private final Context context;
    private final List<Notification2> notifications;

    public NotificationAdapter(Context context, List<Notification2> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, messageText, dateText;

        ViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.notiTitleTv);
            messageText = (TextView) view.findViewById(R.id.notiMessageTv);
            dateText = (TextView) view.findViewById(R.id.notiDateTv);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.notification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Notification2 notification = notifications.get(position);
        holder.titleText.setText(notification.getTitle());
        holder.messageText.setText(notification.getMessage());
        holder.dateText.setText(notification.getDate());
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
