#!/usr/bin/env python3
"""Stand-in for a SHOUTcast (v1) server, for tries and tests of the app's live stream.

It is not the real server. It listens on localhost, streams one audio file in a loop to each
listener on GET /, and serves the v1 status page GET /7.html from its own state:
currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle

    python3 stubs/shoutcast_standin.py AUDIO_FILE [--port 8000] [--max-listeners 32]
            [--bitrate 128] [--title "Song title"]
"""
import argparse
import mimetypes
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class State:
    def __init__(self, args):
        self.args = args
        self.lock = threading.Lock()
        self.current = 0
        self.peak = 0
        self.unique = set()

    def join(self, address):
        with self.lock:
            if self.current >= self.args.max_listeners:
                return False
            self.current += 1
            self.peak = max(self.peak, self.current)
            self.unique.add(address)
            return True

    def leave(self):
        with self.lock:
            self.current -= 1

    def status(self):
        with self.lock:
            return "%d,1,%d,%d,%d,%d,%s" % (self.current, self.peak, self.args.max_listeners,
                                            len(self.unique), self.args.bitrate, self.args.title)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.0"

    def do_GET(self):
        state = self.server.state
        if self.path == "/7.html":
            body = ("<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>%s</body></html>"
                    % state.status()).encode("utf-8")
            self.send_response(200)
            self.send_header("Content-Type", "text/html")
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)
        elif self.path == "/" or self.path.startswith("/;"):
            if not state.join(self.client_address[0]):
                self.send_error(503, "Server full")
                return
            try:
                self.stream(state.args)
            except (BrokenPipeError, ConnectionResetError):
                pass
            finally:
                state.leave()
        else:
            self.send_error(404)

    def stream(self, args):
        self.send_response(200)
        self.send_header("Content-Type", mimetypes.guess_type(args.audio)[0] or "audio/mpeg")
        self.send_header("icy-name", "Stand-in stream")
        self.send_header("icy-br", str(args.bitrate))
        self.send_header("icy-pub", "0")
        self.end_headers()
        with open(args.audio, "rb") as f:
            data = f.read()
        chunk = 4096
        pause = chunk / (args.bitrate * 1000 / 8.0)
        while True:
            for i in range(0, len(data), chunk):
                self.wfile.write(data[i:i + chunk])
                self.wfile.flush()
                time.sleep(pause)

    def log_message(self, fmt, *a):
        pass


def main():
    p = argparse.ArgumentParser(description="SHOUTcast v1 stand-in")
    p.add_argument("audio")
    p.add_argument("--port", type=int, default=8000)
    p.add_argument("--max-listeners", type=int, default=32)
    p.add_argument("--bitrate", type=int, default=128)
    p.add_argument("--title", default="Stand-in song")
    args = p.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    server.state = State(args)
    server.serve_forever()


if __name__ == "__main__":
    main()
