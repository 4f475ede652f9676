#!/usr/bin/env bash
# Builds the game and starts it in MicroEmulator 2.0.4 on a 208x208 screen, with the server
# stand-in (stubs/StandInServer) on 127.0.0.1:18080 and the settings of game.jad.
# Without a display it starts Xvfb on :77 (apt-get install xvfb where it is missing).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -ntp package -DskipTests
pids=()
trap 'kill ${pids[@]+"${pids[@]}"} 2>/dev/null' EXIT
java -cp target/classes StandInServer 18080 & pids+=($!)
if [ -z "${DISPLAY:-}" ]; then
  command -v Xvfb >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb >/dev/null; }
  Xvfb :77 -screen 0 800x700x24 >/dev/null 2>&1 & pids+=($!)
  export DISPLAY=:77
  sleep 1
fi
java -cp target/host/microemulator.jar:target/host/microemu-jsr-120.jar:target/classes \
  org.microemu.app.Main --rms memory --resizableDevice 208 208 GameMidlet --propertiesjad game.jad
