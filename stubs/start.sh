#!/usr/bin/env bash
# The start: runs the stand-in API server (stubs/server) on this machine, then the app under
# Robolectric (StartExample) pointed at it; stops the server at the end.
# Usage: bash stubs/start.sh [USER_ID [USER_NAME [MOBILE]]]
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8765}
python3 stubs/server/server.py "$port" &
server=$!
trap 'kill $server' EXIT
mvn -q -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false \
  -Dapi.base.url="http://127.0.0.1:$port/" -Duser_id="${1:-1}" -Duser_name="${2:-Asha}" -Dmobileno="${3:-9000000001}"
