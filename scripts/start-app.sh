#!/usr/bin/env bash
# Starts the API server stand-in on 127.0.0.1, then the app's launcher activity under Robolectric
# (src/test/java/.../StartApp.java). Screens go to target/screens/*.png, their texts to the output.
set -euo pipefail
cd "$(dirname "$0")/.."
export API_PORT=${API_PORT:-8765}
python3 stubs/server/api_server.py --port "$API_PORT" --data stubs/server/data.json &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
