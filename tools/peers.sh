#!/usr/bin/env bash
# Starts what the app talks to on 127.0.0.1, unless already running: Debian's mosquitto (MQTT broker,
# port 1883) and the stand-in controller from stubs/ (HTTP port 8035). Installs them when missing.
set -euo pipefail
cd "$(dirname "$0")/.."

need=()
command -v mosquitto >/dev/null || [ -x /usr/sbin/mosquitto ] || need+=(mosquitto)
/usr/bin/python3 -c 'import paho.mqtt' 2>/dev/null || need+=(python3-paho-mqtt)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
listening 1883 || /usr/sbin/mosquitto -d -p 1883
for _ in $(seq 50); do listening 1883 && break; sleep 0.1; done
if ! listening 8035; then
    nohup /usr/bin/python3 stubs/controller.py > target/controller.log 2>&1 &
fi
for _ in $(seq 50); do listening 8035 && break; sleep 0.1; done
