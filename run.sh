#!/usr/bin/env bash
# Starts the stand-in game server of stubs/ on loopback and the MIDlet in MicroEmulator pointed at it.
# PORT picks the server's port (default 9001); with no display, run it under xvfb-run.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-9001}
mvn -B -q compile dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
if [ -f stubs/GameServer.java ]; then
    java stubs/GameServer.java "$PORT" &
    trap 'kill $!' EXIT
fi
java -Dserver.address=127.0.0.1:"$PORT" -cp target/classes:"$(cat target/classpath.txt)" \
    org.microemu.app.Main --appclassloader system --resizableDevice 240 320 SFMIDlet
