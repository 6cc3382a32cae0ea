#!/usr/bin/python3
"""Stand-in for the smart-home controller device (not the real device's firmware).

It keeps the state of numbered ports and plays the device's part for the app on 127.0.0.1:
- HTTP on port 8035 (CONTROLLER_HTTP_PORT), path /sec/: "?pt=N&cmd=get" answers port N's value,
  "?cmd=N:V" sets port N to V (and publishes it) and answers V, as a device reads back its new
  state; /cam.png serves a camera still image.
- MQTT through the broker on 127.0.0.1:1883 (MQTT_PORT): commands arrive on "megad/cmd" as "N:V"
  (set) or "get:N"; each port's value is published on "megad/N".
Unknown ports read as "0". Run it with Debian's python3 and python3-paho-mqtt.
"""
import os
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

import paho.mqtt.client as mqtt

HOST = "127.0.0.1"
HTTP_PORT = int(os.environ.get("CONTROLLER_HTTP_PORT", "8035"))
MQTT_PORT = int(os.environ.get("MQTT_PORT", "1883"))

ports = {}
lock = threading.Lock()
client = mqtt.Client(client_id="controller-stand-in")


def value_of(port):
    with lock:
        return ports.get(port, "0")


def set_port(port, value):
    with lock:
        ports[port] = value
    client.publish("megad/" + port, value)


def command(text):
    """Applies "N:V" or "get:N"; returns the reply text."""
    name, _, arg = text.partition(":")
    if name == "get":
        client.publish("megad/" + arg, value_of(arg))
        return value_of(arg)
    set_port(name, arg)
    return value_of(name)


def png(width, height, rgb):
    row = b"\x00" + bytes(rgb) * width
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/cam.png":
            body, kind = png(64, 48, (40, 120, 200)), "image/png"
        elif url.path.rstrip("/") == "/sec":
            query = parse_qs(url.query)
            if query.get("cmd") == ["get"] and "pt" in query:
                body = value_of(query["pt"][0])
            elif "cmd" in query:
                body = command(query["cmd"][0])
            else:
                self.send_error(400)
                return
            body, kind = body.encode(), "text/plain"
        else:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        print("http: " + fmt % args, flush=True)


def on_message(_client, _userdata, message):
    print("mqtt: %s %s" % (message.topic, message.payload.decode()), flush=True)
    command(message.payload.decode())


client.on_message = on_message
client.on_connect = lambda c, u, f, rc: c.subscribe("megad/cmd")
client.connect(HOST, MQTT_PORT)
client.loop_start()
print("controller stand-in: http %s:%d, mqtt %s:%d" % (HOST, HTTP_PORT, HOST, MQTT_PORT), flush=True)
ThreadingHTTPServer((HOST, HTTP_PORT), Handler).serve_forever()
