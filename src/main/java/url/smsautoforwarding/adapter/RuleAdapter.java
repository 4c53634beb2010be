package url.smsautoforwarding.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

import url.smsautoforwarding.R;
import url.smsautoforwarding.data.Rule;
import url.smsautoforwarding.fragment.RuleDetailsFragment;
import url.smsautoforwarding.util.AppUtils;

public class RuleAdapter extends RecyclerView.Adapter<RuleAdapter.ViewHolder> {

    public interface ToggleListener {
        void onRuleToggled(boolean active);
    }

    public interface DeleteListener {
        void onRuleDeleted();
    }

    private final Context context;
    private final List<Rule> rules;
    private final ToggleListener toggleListener;
    private final DeleteListener deleteListener;

    public RuleAdapter(Context context, List<Rule> rules, ToggleListener toggleListener, DeleteListener deleteListener) {
        this.context = context;
        this.rules = rules;
        this.toggleListener = toggleListener;
        this.deleteListener = deleteListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView senderText, havingText, forwardToText, deleteText;
        Switch activeSwitch;

        ViewHolder(View view) {
            super(view);
            senderText = (TextView) view.findViewById(R.id.ruleSenderTv);
            havingText = (TextView) view.findViewById(R.id.ruleTextTv);
            forwardToText = (TextView) view.findViewById(R.id.ruleForwardToTv);
            activeSwitch = (Switch) view.findViewById(R.id.ruleActiveSwitch);
            deleteText = (TextView) view.findViewById(R.id.ruleDeleteTv);
        }
    }

    private void updateRule(Rule rule, String column, Object value) throws SQLException {
        UpdateBuilder<Rule, Integer> updateBuilder = AppUtils.getDatabaseHelper(context).getRuleDao().updateBuilder();
        updateBuilder.updateColumnValue(column, value);
        updateBuilder.where().eq("RuleID", rule.getRuleId());
        updateBuilder.update();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.rule_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Rule rule = rules.get(position);
        holder.senderText.setText("Received From: " + rule.getSender());
        holder.havingText.setText("Having Text: " + rule.getSmsBody());
        holder.forwardToText.setText("Forward To: " + rule.getForwardTo());
        holder.activeSwitch.setOnCheckedChangeListener(null);
        holder.activeSwitch.setChecked(rule.getActive().equalsIgnoreCase("true"));
        holder.activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                try {
                    updateRule(rule, "Active", String.valueOf(isChecked));
                    rule.active = String.valueOf(isChecked);
                    toggleListener.onRuleToggled(isChecked);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    updateRule(rule, "Delete", true);
                    deleteListener.onRuleDeleted();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("ruleId", String.valueOf(rule.getRuleId()));
                RuleDetailsFragment fragment = new RuleDetailsFragment();
                fragment.setArguments(bundle);
                FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container, fragment).addToBackStack("");
                transaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }
}
