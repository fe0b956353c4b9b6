#!/usr/bin/env python3
# Stand-in for the app's update server, which can't be had here: answers every GET on
# localhost:8765 (R.string.update_url) with the versionCode given on the command line, as plain text.
# Usage: python3 stubs/update_server.py 2
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

VERSION_CODE = sys.argv[1].encode()


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.send_response(200)
        self.send_header('Content-Type', 'text/plain')
        self.send_header('Content-Length', str(len(VERSION_CODE)))
        self.end_headers()
        self.wfile.write(VERSION_CODE)


HTTPServer(('localhost', 8765), Handler).serve_forever()
