#!/usr/bin/env bash
# Starts the app in its host (Robolectric) and writes screenshots to target/screens.
# Arguments: view ids to tap in turn, e.g. `bash start.sh lin_more_feature btn_fake_chat`.
# The wallpaper server stand-in runs meanwhile on a free loopback port, and stops at the end.
set -euo pipefail
cd "$(dirname "$0")"
taps=$(IFS=,; echo "$*")
log=$(mktemp)
java stubs/wallpaperserver/WallpaperServer.java 0 >"$log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; wait $server 2>/dev/null || true; rm -f "$log"' EXIT
for _ in $(seq 100); do
    url=$(sed -n 's/^Wallpaper server on //p' "$log")
    [ -n "$url" ] && break
    kill -0 $server 2>/dev/null || { cat "$log"; exit 1; }
    sleep 0.2
done
[ -n "$url" ] || { echo "The wallpaper server did not start"; exit 1; }
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dtaps="$taps" -Dbase_url="$url"
