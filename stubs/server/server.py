#!/usr/bin/env python3
"""Stand-in for the app's API server, which can't be had here: it answers the four calls of the
app (fetchConfig, fetchData, getWalletBalance, getTransactionHistory), each a POST of a JSON body,
computing every answer from data.json and the request. Listens on 127.0.0.1:PORT.
Usage: python3 stubs/server/server.py PORT [DATA_FILE]"""
import datetime
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = json.load(open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "data.json")))


def balance(user_id):
    total = 0
    for t in DATA["transactions"]:
        if t["user_id"] == user_id and t["amount_status"] == "success":
            total += int(t["amount"]) if t["transaction_type"] == "credit" else -int(t["amount"])
    return str(total)


def home_flags(wallet_amt, transfer_point_status, account_block_status):
    """The keys that the home screen reads on every fetchData answer."""
    answer = {key: DATA["app"][key] for key in ("withdraw_status", "maintainence_msg_status", "app_maintainence_msg",
                                                "share_msg", "mobile_no", "betting_status")}
    answer.update(wallet_amt=wallet_amt, transfer_point_status=transfer_point_status,
                  account_block_status=account_block_status)
    return answer


def fetch_config(user):
    return {"status": "true", "banners": DATA["banners"]}


def fetch_data(user):
    answer = home_flags(balance(user["user_id"]), user["transfer_point_status"], user["account_block_status"])
    answer["status"] = "true"
    answer.update({key: DATA["app"][key] for key in ("app_link", "user_current_version", "user_minimum_version",
                                                     "pop_status", "message", "link", "link_btn_text", "action_type",
                                                     "action_btn_text")})
    answer["app_date"] = datetime.date.today().strftime("%d %b %Y")
    answer["result"] = sorted(DATA["games"], key=lambda game: game["open_time_sort"])
    return answer


def wallet_balance(user):
    return {"status": "true", "wallet_amt": balance(user["user_id"]),
            "transfer_point_status": user["transfer_point_status"]}


def transaction_history(user):
    fields = ("transaction_id", "amount", "transaction_type", "transaction_note", "transfer_note", "amount_status",
              "insert_date", "tx_request_number")
    history = [{key: t[key] for key in fields} for t in DATA["transactions"] if t["user_id"] == user["user_id"]]
    return {"status": "true", "transaction_history": sorted(history, key=lambda t: t["insert_date"], reverse=True)}


CALLS = {"fetchConfig": fetch_config, "fetchData": fetch_data, "getWalletBalance": wallet_balance,
         "getTransactionHistory": transaction_history}


def refusal(call, msg):
    answer = {"status": "false", "msg": msg}
    if call == "fetchData":
        answer.update(home_flags("0", "0", "1"))
    return answer


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def do_POST(self):
        call = self.path.strip("/")
        if call not in CALLS:
            self.send_error(404)
            return
        request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        user = next((u for u in DATA["users"] if u["user_id"] == request.get("user_id")), None)
        if request.get("app_key") != DATA["app_key"]:
            answer = refusal(call, "Invalid app key")
        elif user is None and call != "fetchConfig":
            answer = refusal(call, "Unknown user")
        else:
            answer = CALLS[call](user)
        body = json.dumps(answer).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
