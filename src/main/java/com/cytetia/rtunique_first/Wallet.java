/*
 * Shows the wallet balance and transaction history of the user whose id is stored in preferences,
 * both fetched from the server through ApiClient. onCreate binds the views, wires the back,
 * add-funds and withdraw buttons and builds the shared progress dialog, then starts both requests;
 * a swipe-to-refresh repeats them. fetchBalance fills the balance text and picks the transfer
 * button's behaviour from the server's transfer flag, while fetchTransactions rebuilds the shared
 * list and sets a new adapter. Both requests answer asynchronously through Retrofit callbacks and
 * report offline, server-status and server-message problems through snackbars or toasts.
 */
package com.cytetia.rtunique_first;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import androidx.appcompat.app.AppCompatActivity;

import lib.app.core.adapter.TransactionAdapter;
import lib.app.core.model.TransactionModel;
import app.shared.core.network.ApiClient;

import com.google.gson.JsonObject;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Wallet extends AppCompatActivity {

    public static final int START_INDEX = 0;
    /**
     * Filled only by fetchTransactions, which clears it before each request and appends one model
     * per history entry. This same list is handed to the adapter.
     */
    public final ArrayList<TransactionModel> transactions = new ArrayList<>();
    /**
     * Assigned once in onCreate before the first fetch. getProgressDialog throws if it is read
     * earlier, so that order in onCreate matters.
     */
    public ProgressDialog progressDialog;
    /**
     * Read from preferences in onCreate and sent as user_id with both requests; it is null if
     * nothing was stored under that key.
     */
    public String userId = "";
    /**
     * Set from wallet_amt on each successful balance answer and shown unchanged in the balance
     * text.
     */
    public String walletAmount = "";
    public String withdrawStatus = "";
    /**
     * Comes from the balance answer, not from preferences, and is saved under the key
     * transferstatus after each successful answer.
     */
    public String transferStatus = "";
    public RecyclerView transactionsList;
    public RelativeLayout addFundsButton;
    public RelativeLayout withdrawButtons;
    public RelativeLayout transferButton;
    public TextView balanceText;
    public ImageView backButton;
    public RelativeLayout mainRelay;
    public SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        backButton = findViewById(R.id.imgback);
        backButton.setOnClickListener(new NavClickListener(0, this));
        addFundsButton = findViewById(R.id.addfundsbtn);
        withdrawButtons = findViewById(R.id.withdrawbuttons);
        transferButton = findViewById(R.id.transferbtn);
        balanceText = findViewById(R.id.tvbalance);
        mainRelay = findViewById(R.id.mainrelaywallt);

        SharedPreferences sharedPreferences = getSharedPreferences("MyPrf", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("user_id", null);
        String.valueOf(sharedPreferences.getString("transfer_point_status", null));
        withdrawStatus = String.valueOf(sharedPreferences.getString("withdrawstatus", null));
        Log.e("bswgo;vobz", String.valueOf(userId));
        swipeRefreshLayout = findViewById(R.id.swipeToRefresh);

        SwipeRefreshLayout mSwipeRefreshLayout = swipeRefreshLayout;
        // Each null check of this kind throws Kotlin's UninitializedPropertyAccessException with
        // the given name, so a layout lacking one of these ids stops onCreate at that point.
        if (mSwipeRefreshLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mSwipeRefreshLayout");
            throw null;
        } else {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.apppink);
            mSwipeRefreshLayout = swipeRefreshLayout;
            if (mSwipeRefreshLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mSwipeRefreshLayout");
                throw null;
            } else {
                // Starts without the spinner; the first load uses the progress dialog instead.
                mSwipeRefreshLayout.setRefreshing(false);

                ProgressDialog pd_model = new ProgressDialog(this);
                try {
                    // setContentView comes after show so the custom layout replaces the view the
                    // dialog builds when first shown, and the transparent background lets that
                    // layout's own shape show.
                    pd_model.show();
                    pd_model.setCancelable(false);
                    Window window = pd_model.getWindow();
                    window.setBackgroundDrawable(new ColorDrawable(0));
                    pd_model.setContentView(R.layout.layout_progress);
                } catch (Exception e) {
                    // the styled dialog is optional, the screen works without it
                }

                this.progressDialog = pd_model;
                // Hidden at once because the dialog is only kept for fetchTransactions, which
                // shows it again while the history loads.
                pd_model.dismiss();
                transactionsList = findViewById(R.id.rvtransaction);
                transactionsList.setHasFixedSize(true);
                transactionsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                RelativeLayout relativeLayout = addFundsButton;
                if (relativeLayout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("addfundsbtn");
                    throw null;
                } else {
                    relativeLayout.setOnClickListener(new NavClickListener(1, this));
                    RelativeLayout mWithdrawButtons;
                    // String.valueOf turned a missing preference into the text "null". For
                    // example, a stored "1" gives mode 2 (withdraw screen), while "0" or "null"
                    // gives mode 3 (the toast).
                    if ("1".equals(withdrawStatus)) {
                        mWithdrawButtons = withdrawButtons;
                        if (mWithdrawButtons != null) {
                            mWithdrawButtons.setOnClickListener(new NavClickListener(2, this));
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("withdrawbuttons");
                            throw null;
                        }
                    } else {
                        mWithdrawButtons = withdrawButtons;
                        if (mWithdrawButtons == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("withdrawbuttons");
                            throw null;
                        }

                        mWithdrawButtons.setOnClickListener(new NavClickListener(3, this));
                    }
                    mSwipeRefreshLayout = swipeRefreshLayout;
                    if (mSwipeRefreshLayout == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mSwipeRefreshLayout");
                        throw null;
                    }

                    // A pull requests both the balance and the history again. The history's
                    // answer or failure hides the spinner.
                    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public final void onRefresh() {
                            // Both calls only enqueue requests and return, so the spinner below is
                            // switched on before either answer arrives on the main thread.
                            fetchBalance();
                            fetchTransactions();
                            SwipeRefreshLayout refreshLayout = swipeRefreshLayout;
                            if (refreshLayout == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mSwipeRefreshLayout");
                                throw null;
                            } else {
                                refreshLayout.setRefreshing(true);
                            }
                        }
                    });
                    // First load. The transfer button gets its listener only when this balance
                    // answer succeeds with status "true".
                    fetchBalance();
                    fetchTransactions();
                }
            }
        }
    }

    /**
     * Empties the shared list before checking connectivity, so every call starts the history over.
     * When offline, it only hides the progress dialog and shows a snackbar.
     */
    public final void fetchTransactions() {
        transactions.clear();
        if (!ApiClient.Companion.isConnected(this)) {
            ProgressDialog progressDialog = getProgressDialog();
            progressDialog.dismiss();
            RelativeLayout mainRelay = this.mainRelay;
            if (mainRelay != null) {
                Snackbar.make(mainRelay, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mainrelay");
                throw null;
            }
        } else {
            ProgressDialog mProgressDialog = getProgressDialog();
            // Kept on screen during the request; the callbacks dismiss it once the server answers
            // or the call fails.
            mProgressDialog.show();
            JsonObject params = new JsonObject();

            params.addProperty("app_key", "YOUR_APP_KEY");
            params.addProperty("user_id", userId);

            Call<JsonObject> call = ApiClient.apiService.getTransactionHistory(params);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // Any 2xx code counts as success. For example, 200 enters here, 404 or 503
                        // get the generic toast, and only 500 gets its own message.
                        if (response.code() >= 200 && response.code() < 300) {
                            SwipeRefreshLayout refreshLayout = swipeRefreshLayout;
                            if (refreshLayout == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("mSwipeRefreshLayout");
                                throw null;
                            }

                            refreshLayout.setRefreshing(false);
                            Object body = response.body();

                            // The Gson object is turned back into text and reparsed with org.json,
                            // whose getters the field reads below use.
                            JSONObject jsob = new JSONObject(body.toString());

                            getProgressDialog().dismiss();
                            // The flag is compared as text, so the server's status must read
                            // exactly "true"; any other value makes the server's msg field appear
                            // in a snackbar.
                            if (jsob.getString("status").equals("true")) {
                                JSONArray history = jsob.getJSONArray("transaction_history");
                                int count = history.length();

                                // Adds one model per array element, with fields in the
                                // constructor's order. For example, three entries give three rows
                                // and an empty array gives none. Each getString throws if its key
                                // is absent, which ends in the catch below.
                                for (int i = 0; i < count; ++i) {
                                    JSONObject jobj = history.getJSONObject(i);
                                    transactions.add(
                                            new TransactionModel(
                                                    jobj.getString("transaction_id"),
                                                    jobj.getString("amount"),
                                                    jobj.getString("transaction_type"),
                                                    jobj.getString("transaction_note"),
                                                    jobj.getString("transfer_note"),
                                                    jobj.getString("amount_status"),
                                                    jobj.getString("insert_date"),
                                                    jobj.getString("tx_request_number")
                                            )
                                    );
                                }

                                // A fresh adapter is set on every successful answer rather than
                                // the old one being updated.
                                TransactionAdapter adapter = new TransactionAdapter(Wallet.this, transactions);
                                RecyclerView recyclerView = transactionsList;

                                if (recyclerView != null) {
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("rvtransaction");
                                    throw null;
                                }
                            } else {
                                RelativeLayout relativeLayout = mainRelay;

                                if (relativeLayout != null) {
                                    Snackbar.make(relativeLayout, jsob.getString("msg"), Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("mainrelay");
                                    throw null;
                                }
                            }
                        } else {
                            // Answers outside 2xx stop the spinner and the dialog before the toast
                            // is shown.
                            swipeRefreshLayout.setRefreshing(false);
                            ProgressDialog mProgressDialog = getProgressDialog();
                            mProgressDialog.dismiss();
                            if (response.code() == 500) {
                                Toast.makeText(Wallet.this, "Internal server error", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Wallet.this, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException ex) {
                        // A body that is not JSON or lacks a key read above ends here and is
                        // rethrown unchecked from the callback.
                        throw new RuntimeException(ex);
                    }
                }

                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Reached when no HTTP answer arrives at all, such as on a network error. The
                    // spinner and dialog are stopped and the exception's message is shown.
                    swipeRefreshLayout.setRefreshing(false);
                    ProgressDialog progressDialog = getProgressDialog();
                    progressDialog.dismiss();
                    Toast.makeText(Wallet.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Unlike fetchTransactions, it never touches the progress dialog or the spinner; offline it
     * only shows a snackbar.
     */
    public final void fetchBalance() {
        if (!ApiClient.Companion.isConnected(this)) {
            RelativeLayout relativeLayout = mainRelay;
            if (relativeLayout != null) {
                Snackbar.make(relativeLayout, "No Internet Connection", Snackbar.LENGTH_SHORT).show();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("mainrelay");
                throw null;
            }
        } else {
            JsonObject params = new JsonObject();

            params.addProperty("app_key", "YOUR_APP_KEY");
            params.addProperty("user_id", userId);

            Call<JsonObject> call = ApiClient.apiService.getWalletBalance(params);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // Uses the same 2xx rule as the history request; other codes only produce
                        // a toast.
                        if (response.code() >= 200 && response.code() < 300) {
                            Object body = response.body();

                            String json = body.toString();
                            JSONObject jsob = new JSONObject(json);
                            if (jsob.getString("status").equals("true")) {
                                Log.e("hchhjhjhjhjcj", jsob.toString());
                                // Both fields are read before any view changes, so a missing
                                // transfer_point_status aborts with the balance text untouched.
                                walletAmount = jsob.getString("wallet_amt");
                                String tmp = jsob.getString("transfer_point_status");

                                transferStatus = tmp;
                                TextView mBalanceText = balanceText;

                                if (mBalanceText != null) {
                                    mBalanceText.setText(walletAmount);
                                    RelativeLayout mTransferButton;
                                    // For example, "1" makes the button open the transfer screen
                                    // (mode 0), while "0" or any other value makes it show the
                                    // refusal toast (mode 1). Each successful answer replaces the
                                    // listener, so a changed flag takes effect on the next
                                    // refresh.
                                    if ("1".equals(transferStatus)) {
                                        mTransferButton = transferButton;

                                        if (mTransferButton != null) {
                                            mTransferButton.setOnClickListener(new TransferClickListener(0, Wallet.this));
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("transferbtn");
                                            throw null;
                                        }
                                    } else {
                                        mTransferButton = transferButton;
                                        if (mTransferButton != null) {
                                            mTransferButton.setOnClickListener(new TransferClickListener(1, Wallet.this));
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("transferbtn");
                                            throw null;
                                        }
                                    }

                                    SharedPreferences.Editor editor = getSharedPreferences("MyPrf", Context.MODE_PRIVATE).edit();

                                    editor.putString("transferstatus", transferStatus);
                                    // apply saves in the background without blocking the main
                                    // thread.
                                    editor.apply();
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("tvbalance");
                                    throw null;
                                }
                            } else {
                                RelativeLayout relativeLayout = mainRelay;
                                if (relativeLayout != null) {
                                    Snackbar.make(relativeLayout, jsob.getString("msg"), Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("mainrelay");
                                    throw null;
                                }
                            }
                        } else {
                            if (response.code() == 500) {
                                Toast.makeText(Wallet.this, "Internal server error", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Wallet.this, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException ex) {
                        throw new RuntimeException(ex);
                    }
                }

                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // There is no spinner or dialog to stop here; only the exception's message is
                    // shown.
                    Toast.makeText(Wallet.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns the dialog built in onCreate and throws UninitializedPropertyAccessException named
     * pDialog if called before it is assigned.
     */
    public final ProgressDialog getProgressDialog() {
        ProgressDialog dialog = progressDialog;
        if (dialog != null) {
            return dialog;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("pDialog");
            throw null;
        }
    }
}
