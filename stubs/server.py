#!/usr/bin/env python3
"""Stand-in for the app's server and the cloud account that holds the recordings (neither can be
had here). It answers on loopback from server_data.json and the request, keeps changes while it
runs, and serves pictures and recordings with Content-Length, honouring "Range: bytes=N-".
Usage: server.py [port]; port 0 takes a free one. It prints "PORT n" once it listens."""
import json, os, random, secrets, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "server_data.json"), encoding="utf-8") as f:
    USERS = json.load(f)["users"]
TOKENS = {}  # access_token -> user
# Record and event times are offsets from the start; the cloud's times run 28800 s ahead.
CLOUD_NOW = int(time.time()) + 28800
VOD_SIZE = 200000


def recording(fs_id):
    return next((r for u in USERS for r in u["recordings"] if r["fs_id"] == fs_id), None)


def device(user, device_id):
    return next((d for d in user["devices"] if d["deviceId"] == device_id), None)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def url(self, path):
        return "http://%s/%s" % (self.headers["Host"], path) if path else ""

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        kind, _, name = url.path.strip("/").partition("/")
        if kind == "img" and os.path.isfile(os.path.join(HERE, "img", os.path.basename(name))):
            with open(os.path.join(HERE, "img", os.path.basename(name)), "rb") as f:
                return self.send_bytes(f.read(), "image/png")
        if kind == "files" and recording(name[:-4]):
            return self.send_bytes(random.Random(name).randbytes(recording(name[:-4])["size"]), "video/mp4")
        if kind == "vod":
            # a device's record, played from start: found only when st, et name one of its records
            for user in USERS:
                dev = device(user, name)
                times = [int(query.get(k, 0)) for k in ("st", "et", "start")]
                if dev and [times[0] - CLOUD_NOW, times[1] - CLOUD_NOW] in dev["records"] \
                        and times[0] <= times[2] <= times[1]:
                    return self.send_bytes(random.Random(self.path).randbytes(VOD_SIZE), "video/mp4")
        self.send_error(404)

    def send_bytes(self, data, content_type):
        start = 0
        ranged = self.headers.get("Range", "")
        if ranged.startswith("bytes="):
            start = int(ranged[6:].split("-")[0])
            if start >= len(data):
                self.send_error(416)
                return
        self.send_response(206 if ranged else 200)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data) - start))
        if ranged:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, len(data) - 1, len(data)))
        self.end_headers()
        if self.command == "GET":
            # paced like a remote link: 32 KB every 20 ms
            try:
                for i in range(start, len(data), 32768):
                    self.wfile.write(data[i:i + 32768])
                    if content_type == "video/mp4":
                        time.sleep(0.02)
            except ConnectionError:  # the app stopped the download
                pass

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
        path = urlparse(self.path).path
        if path == "/user/login":
            answer = self.login(form)
        elif form.get("access_token") not in TOKENS:
            answer = {"code": 2, "msg": "请先登录"}
        else:
            answer = self.api(path, TOKENS[form["access_token"]], form)
        body = json.dumps(answer, ensure_ascii=False).encode("utf-8")
        self.send_response(200 if answer else 404)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def login(self, form):
        user = next((u for u in USERS if u["mobile"] == form.get("mobile")), None)
        if user is None:
            return {"code": 1, "msg": "该手机号还没有注册"}
        if user["password"] != form.get("password"):
            return {"code": 1, "msg": "密码错误"}
        token = secrets.token_hex(16)
        TOKENS[token] = user
        return {"code": 0, "access_token": token, "user": {
            "nickname": user["nickname"], "mobile": user["mobile"], "user_image_url": self.url(user["user_image_url"])}}

    def api(self, path, user, form):
        ok = {"code": 0}
        if path == "/cloud/bind":
            return dict(ok, account=user["cloud_account"])
        if path == "/user/nickname":
            if not form.get("nickname", "").strip():
                return {"code": 1, "msg": "昵称不能为空"}
            user["nickname"] = form["nickname"]
            return ok
        if path == "/device/list":
            return dict(ok, list=[dict({k: v for k, v in d.items() if k not in ("records", "events")},
                                       thumbnail=self.url(d["thumbnail"])) for d in user["devices"]])
        dev = device(user, form.get("deviceId"))
        if path == "/device/records" and dev:
            return dict(ok, results=[[CLOUD_NOW + st, CLOUD_NOW + et] for st, et in dev["records"]])
        if path == "/device/events" and dev:
            return dict(ok, count=len(dev["events"]), list=[
                {"event_type": e["event_type"], "event_time": str(CLOUD_NOW + e["offset"]), "read": e["read"]}
                for e in dev["events"]])
        if path == "/video/list":
            return dict(ok, list=[dict(r, path=self.url("files/%s.mp4" % r["fs_id"]), view_url=self.url(r["view_url"]))
                                  for r in user["recordings"]])
        if path == "/message/list":
            return dict(ok, list=user["messages"])
        for kind, key, field in (("video", "fs_id", "fs_ids"), ("message", "id", "ids")):
            if path == "/%s/delete" % kind:
                chosen = form.get(field, "").split(",")
                items = user["recordings" if kind == "video" else "messages"]
                items[:] = [item for item in items if item[key] not in chosen]
                return ok
        return None


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
    print("PORT", server.server_address[1], flush=True)
    server.serve_forever()
