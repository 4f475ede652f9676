#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator 2.0.4 on a 208x208 screen.
# Without a display it starts Xvfb on :77 (apt-get install xvfb where it is missing).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
if [ -z "${DISPLAY:-}" ]; then
  command -v Xvfb >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb >/dev/null; }
  Xvfb :77 -screen 0 800x700x24 >/dev/null 2>&1 &
  trap 'kill $!' EXIT
  export DISPLAY=:77
  sleep 1
fi
java -cp target/host/microemulator.jar:target/host/microemu-jsr-120.jar:target/classes \
  org.microemu.app.Main --resizableDevice 208 208 "${MIDLET:-GameMidlet}"
