#!/usr/bin/env bash
# Starts the app as a user would: the server stand-in (stubs/server) on this machine, then the
# manifest's launcher activity under Robolectric; prints what the screen shows.
set -euo pipefail
cd "$(dirname "$0")"
java stubs/server/StubServer.java 8765 > target-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
graphics=()
[ "$(uname -s)-$(uname -m)" = Linux-x86_64 ] && graphics=(-Drobolectric.graphicsMode=NATIVE)
mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false "${graphics[@]}" "$@"
