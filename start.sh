#!/usr/bin/env bash
# Starts the app in its host (Robolectric) and writes screenshots to target/screens.
# Arguments: view ids to tap in turn, e.g. `bash start.sh lin_more_feature btn_fake_chat`.
set -euo pipefail
cd "$(dirname "$0")"
taps=$(IFS=,; echo "$*")
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dtaps="$taps"
