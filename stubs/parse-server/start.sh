#!/usr/bin/env bash
# Starts the local stand-in for the app's Parse backend: PostgreSQL 15 + parse-server on :1337/parse, then seeds the
# remote config (config.json) and the queried columns (seed.js). Safe to run again: a running server is only re-seeded.
set -euo pipefail

DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PORT="${PARSE_PORT:-1337}"
export APP_ID=photowebviewer
CLIENT_KEY=photowebviewer-client-key   # also accepted as the REST API key
export MASTER_KEY=photowebviewer-master-key
DB_NAME=photowebviewer DB_USER=photowebviewer DB_PASS=photowebviewer
STATE="${PARSE_STATE_DIR:-/tmp/photowebviewer-parse}"   # log, pid and uploaded files (./files) live here
LOG="$STATE/parse-server.log"
export SERVER_URL="http://127.0.0.1:$PORT/parse"
PUBLIC_URL="${PARSE_PUBLIC_SERVER_URL:-http://localhost:$PORT/parse}"

healthy() { curl -sf -m 3 "$SERVER_URL/health" 2>/dev/null | grep -q '"ok"'; }
as_pg() { (cd / && runuser -u postgres -- "$@"); }

start_postgres() {
  local i
  for i in $(seq 1 120); do   # the postgresql package may still be installing
    [ -x /usr/lib/postgresql/15/bin/postgres ] && command -v pg_ctlcluster >/dev/null && break
    [ "$i" = 1 ] && echo "waiting for PostgreSQL 15 to be installed..."
    sleep 5
  done
  [ -x /usr/lib/postgresql/15/bin/postgres ] || { echo "PostgreSQL 15 is not installed" >&2; exit 1; }
  for i in $(seq 1 60); do pg_lsclusters -h 2>/dev/null | grep -q '^15 *main ' && break; sleep 2; done
  pg_lsclusters -h | grep -q '^15 *main ' || pg_createcluster 15 main
  if ! pg_lsclusters -h | grep -q '^15 *main .* online'; then
    pg_ctlcluster 15 main start || service postgresql start
  fi
  for i in $(seq 1 30); do as_pg pg_isready -q && break; sleep 1; done
  as_pg pg_isready -q || { echo "PostgreSQL did not start" >&2; exit 1; }
  if [ "$(as_pg psql -tAc "SELECT 1 FROM pg_roles WHERE rolname='$DB_USER'")" != 1 ]; then
    as_pg psql -q -c "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASS'"
  fi
  if [ "$(as_pg psql -tAc "SELECT 1 FROM pg_database WHERE datname='$DB_NAME'")" != 1 ]; then
    as_pg createdb -O "$DB_USER" "$DB_NAME"
  fi
}

start_parse() {
  [ -f "$DIR/node_modules/parse-server/bin/parse-server" ] || (cd "$DIR" && npm ci --no-audit --no-fund)
  mkdir -p "$STATE"
  cd "$STATE"
  # protectedFields: other users' e-mail stays readable, as on the parse-server the app was built for (before 2.3);
  # the app reads it, e.g. FollowBlockUtils makes the creator's push channel "C"+e-mail.
  PARSE_SERVER_DIRECT_ACCESS=false setsid nohup node "$DIR/node_modules/parse-server/bin/parse-server" \
    --appId "$APP_ID" --clientKey "$CLIENT_KEY" --restAPIKey "$CLIENT_KEY" --masterKey "$MASTER_KEY" \
    --databaseURI "postgres://$DB_USER:$DB_PASS@127.0.0.1:5432/$DB_NAME" \
    --port "$PORT" --mountPath /parse --serverURL "$SERVER_URL" --publicServerURL "$PUBLIC_URL" \
    --cloud "$DIR/cloud/main.js" --middleware "$DIR/storage.js" --allowClientClassCreation true --enforcePrivateUsers false \
    --filesAdapter '{"module":"@parse/fs-files-adapter"}' --fileUpload '{"enableForAnonymousUser":true}' \
    --push "{\"adapter\":\"$DIR/push-adapter.js\"}" \
    --protectedFields '{"_User":{"*":[]}}' --protectedFieldsOwnerExempt false \
    >"$LOG" 2>&1 </dev/null &
  echo $! >"$STATE/parse-server.pid"
  local i
  for i in $(seq 1 90); do
    healthy && return 0
    kill -0 "$(cat "$STATE/parse-server.pid")" 2>/dev/null || break
    sleep 1
  done
  echo "parse-server did not come up; last lines of $LOG:" >&2
  tail -n 40 "$LOG" >&2
  exit 1
}

if healthy; then
  echo "parse-server already answers on $SERVER_URL; re-seeding only"
else
  start_postgres
  start_parse
  echo "parse-server started on $SERVER_URL (pid $(cat "$STATE/parse-server.pid"), log $LOG)"
fi
node "$DIR/seed.js"
