#!/usr/bin/env python3
"""Stand-in for the app's HTTP API (hosts *.example) and its media files.

Python 3 standard library only. Every reply is computed from the data file (data.json here).
The app reaches this server through the JVM proxy settings (http.proxyHost/http.proxyPort), so
requests arrive in absolute form (GET http://api.example/Publicapi/getAppContent?... HTTP/1.1);
plain paths (GET /Publicapi/getAppContent?...) are answered the same way.

API replies are encoded the way app.network.codec.ResponseDecoder decodes them:
    base64([key] + [(byte + key) & 0xFF for byte in utf8(json)])
Static files (/img/*.png, /audio/<id>.wav, /lrc/<id>.lrc) are sent as they are.

    python3 stubs/server/api_server.py --port 8765 [--data stubs/server/data.json]
        [--feedback-dir DIR] [--set switches.forced_up=1 ...] [--quiet]
--port 0 picks a free port; the "listening on 127.0.0.1:PORT" line names it.
"""
import argparse
import base64
import functools
import hashlib
import json
import math
import os
import random
import struct
import sys
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

MUSIC_KEYS = ("id", "title", "author", "pic", "url", "lrc")


def encode(obj, key=None):
    """The inverse of ResponseDecoder.decode: a key byte, then every JSON byte shifted by it."""
    key = random.randrange(256) if key is None else key
    payload = json.dumps(obj, separators=(",", ":")).encode("utf-8")
    return base64.b64encode(bytes([key]) + bytes((b + key) & 0xFF for b in payload))


def png(name, size=32):
    """A solid-colour PNG whose colour follows from the name."""
    rgb = hashlib.md5(name.encode()).digest()[:3]
    raw = (b"\x00" + rgb * size) * size

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


@functools.lru_cache(maxsize=4)
def wav(song_id, seconds, rate=8000):
    """A mono 8-bit sine tone; the pitch follows from the song id."""
    freq = 220 + hashlib.md5(song_id.encode()).digest()[0] * 2
    one_second = bytes(int(128 + 60 * math.sin(2 * math.pi * freq * i / rate)) for i in range(rate))
    samples = one_second * seconds  # a whole number of cycles per second, so the joins are seamless
    return (b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVEfmt "
            + struct.pack("<IHHIIHH", 16, 1, 1, rate, rate, 1, 8)
            + b"data" + struct.pack("<I", len(samples)) + samples)


def lrc(song, seconds):
    lines = song["lyrics"]
    step = seconds / len(lines)
    out = ["[ti:%s]" % song["title"], "[ar:%s]" % song["author"]]
    for i, text in enumerate(lines):
        t = i * step
        out.append("[%02d:%05.2f]%s" % (t // 60, t % 60, text))
    return ("\n".join(out) + "\n").encode("utf-8")


class Api:
    def __init__(self, data, feedback_file):
        self.data = data
        self.feedback_file = feedback_file
        self.songs = {s["id"]: s for s in data["songs"]}

    def music(self, ids):
        return [{k: self.songs[i][k] for k in MUSIC_KEYS} for i in ids]

    def page(self, ids, q):
        """A page of pageSize songs (all when it is not sent), cut to max_page_size if one is set."""
        size = int(q.get("pageSize") or len(ids) or 1)
        if self.data.get("max_page_size"):
            size = min(size, self.data["max_page_size"])
        page = int(q.get("page") or 1)
        return self.music(ids[(page - 1) * size:page * size]) if page >= 1 else []

    def songs_of(self, kind, item_id):
        return next((x["songs"] for x in self.data[kind] if x["id"] == item_id), [])

    def reply(self, path, q):
        """The JSON object for an API path, or None when the path is not an API endpoint."""
        d = self.data
        name = path.rstrip("/").rsplit("/", 1)[-1]
        if name == "":  # stats ping: http://stats.tracker.example:8080/?appid=...
            return {}
        if name == "getSwitcs":  # the splash switches and the cross-promotion share the path
            return dict(d["switches"], **d["promotion"])
        if name == "getAppContent":
            return [{"data": [{k: c[k] for k in ("id", "name", "pic", "desc")} for c in d["channels"]]}]
        if name == "getSongSheetData":
            return self.music(self.songs_of("channels", q.get("id")))
        if name == "getVersion":
            return {"version": d["version"]}
        if name == "search":
            word = (q.get("search") or "").strip().lower()
            return self.music([s["id"] for s in d["songs"]
                               if word and (word in s["title"].lower() or word in s["author"].lower())])
        if name == "hotTag":
            return d["hot_tags"]
        if name == "feedback_song":
            entry = {"time": int(time.time()), "title": q.get("title", ""), "artist": q.get("artist", "")}
            with open(self.feedback_file, "a") as f:
                f.write(json.dumps(entry) + "\n")
            return {"code": 1, "msg": "success"}
        if name == "getSingerData":
            return self.page([s["id"] for s in d["songs"] if s["author"] == q.get("name")], q)
        if name == "getDailyData":  # the discovery lists: daily songs, charts, artists, song lists
            return self.music(d["daily"])
        if name == "getRankList":
            return [{k: r[k] for k in ("id", "name", "pic", "subtitle")} for r in d["ranks"]]
        if name == "getSingerList":
            return [{k: a[k] for k in ("name", "pic")} for a in d["artists"]]
        if name == "getSongLists":
            return [{k: x[k] for k in ("id", "name", "pic")} for x in d["song_lists"]]
        if name == "getRecommendData":
            return self.page(d["recommend"], q)
        if name == "getRankData":
            return self.page(self.songs_of("ranks", q.get("id")), q)
        if name == "getSongListData":
            return self.page(self.songs_of("song_lists", q.get("id")), q)
        return None

    def static(self, path):
        """(content type, bytes) of a media file, or None."""
        folder, _, file = path.lstrip("/").rpartition("/")
        stem, _, ext = file.rpartition(".")
        song = self.songs.get(stem)
        seconds = self.data["audio_seconds"]
        if folder == "img" and ext == "png":
            return "image/png", png(stem)
        if folder == "audio" and ext == "wav" and song:
            return "audio/wav", wav(stem, seconds)
        if folder == "lrc" and ext == "lrc" and song and song.get("lyrics"):
            return "text/plain; charset=utf-8", lrc(song, seconds)
        return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    api = None
    quiet = False

    def do_GET(self):
        self.answer(True)

    def do_HEAD(self):
        self.answer(False)

    def answer(self, with_body):
        url = urlsplit(self.path)
        host = url.hostname or ""
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if url.scheme and not host.endswith(".example"):
            return self.send(404, "text/plain", b"", with_body)
        obj = self.api.reply(url.path, q)
        if obj is not None:
            return self.send(200, "text/plain", encode(obj), with_body)
        found = self.api.static(url.path)
        if found is None:
            return self.send(404, "text/plain", b"", with_body)
        kind, body = found
        rng = self.headers.get("Range", "")
        if rng.startswith("bytes=") and "," not in rng:
            start, _, end = rng[6:].partition("-")
            if start:
                first, last = int(start), min(int(end or len(body) - 1), len(body) - 1)
            else:
                first, last = max(len(body) - int(end), 0), len(body) - 1
            if first > last:
                return self.send(416, kind, b"", with_body, {"Content-Range": "bytes */%d" % len(body)})
            return self.send(206, kind, body[first:last + 1], with_body,
                             {"Content-Range": "bytes %d-%d/%d" % (first, last, len(body))})
        self.send(200, kind, body, with_body)

    def send(self, status, kind, body, with_body, headers=None):
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.send_header("Accept-Ranges", "bytes")
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if with_body:
            self.wfile.write(body)

    def log_message(self, fmt, *args):
        if not self.quiet:
            sys.stderr.write("%s\n" % (fmt % args))


def apply_setting(data, setting):
    """KEY.PATH=VALUE; VALUE is read as JSON when it parses, else kept as text."""
    path, _, value = setting.partition("=")
    try:
        value = json.loads(value)
    except ValueError:
        pass
    *parents, last = path.split(".")
    for p in parents:
        data = data[p]
    data[last] = value


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Stand-in for the music app's HTTP API.")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", default=os.path.join(here, "data.json"))
    ap.add_argument("--feedback-dir", help="where feedback.jsonl goes (default: next to the data file)")
    ap.add_argument("--set", action="append", default=[], metavar="KEY.PATH=VALUE",
                    help="override a value of the data file, e.g. switches.forced_up=1")
    ap.add_argument("--quiet", action="store_true", help="do not log requests")
    args = ap.parse_args()
    with open(args.data) as f:
        data = json.load(f)
    for s in args.set:
        apply_setting(data, s)
    folder = args.feedback_dir or os.path.dirname(os.path.abspath(args.data))
    Handler.api = Api(data, os.path.join(folder, "feedback.jsonl"))
    Handler.quiet = args.quiet
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
