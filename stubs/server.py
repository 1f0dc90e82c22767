#!/usr/bin/env python3
"""Stand-in for the app's content server (Config.baseUrl), which can't be had here.
python3 stubs/server.py PORT serves, on 127.0.0.1:
  GET /appinfo                the app info of data.json (ad switches, version info, video categories)
  GET /videolist?type_id=N    {"video_list": [...]} with that category's videos ([] for an unknown one)
  GET /files/NAME             the files under stubs/files (category images, placeholder videos and APK)
Urls in the answers point back at the host and port the request came to."""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        base = "http://%s/" % self.headers.get("Host", "127.0.0.1:%d" % self.server.server_port)
        with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
            data = json.loads(f.read().replace("{base}", base))
        name = os.path.join(HERE, "files", os.path.basename(url.path))
        if url.path == "/appinfo":
            self.answer(json.dumps(data["appinfo"], ensure_ascii=False).encode(), "application/json; charset=utf-8")
        elif url.path == "/videolist":
            type_id = parse_qs(url.query).get("type_id", [""])[0]
            videos = data["videos"].get(type_id, [])
            self.answer(json.dumps({"video_list": videos}, ensure_ascii=False).encode(), "application/json; charset=utf-8")
        elif url.path.startswith("/files/") and os.path.isfile(name):
            with open(name, "rb") as f:
                self.answer(f.read(), "application/octet-stream")
        else:
            self.send_error(404)

    def answer(self, body, kind):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
