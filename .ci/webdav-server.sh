#!/bin/bash
# Starts a local WebDAV server (Debian's apache2 with mod_dav) for the WebDAV, ownCloud, Yandex and
# HKN tests: http://127.0.0.1:8089/webdav/ , user tester, password tester-pw, files kept in
# $WEBDAV_HOME/root (default /tmp/zalnonix-webdav/root). The same folder is also served at
# /remote.php/webdav/ (ownCloud's path) and /dav/<user>/briefcase/ (HKN's layout).
# Idempotent: does nothing when the server is already running.
set -e
BASE="${WEBDAV_HOME:-/tmp/zalnonix-webdav}"
PORT=8089

if [ -f "$BASE/apache2.pid" ] && kill -0 "$(cat "$BASE/apache2.pid")" 2>/dev/null; then
  exit 0
fi

if ! command -v apache2 >/dev/null 2>&1 || ! command -v htpasswd >/dev/null 2>&1; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq apache2 apache2-utils >/dev/null
fi

MODS=/usr/lib/apache2/modules
RUN_USER=$(id -un)
RUN_GROUP=$(id -gn)
if [ "$(id -u)" = 0 ]; then
  if id www-data >/dev/null 2>&1; then RUN_USER=www-data; RUN_GROUP=www-data; else RUN_USER=nobody; RUN_GROUP=nogroup; fi
fi

rm -rf "$BASE/root"
mkdir -p "$BASE/root" "$BASE/logs" "$BASE/lock"
chmod 777 "$BASE/root" "$BASE/lock"
[ "$(id -u)" = 0 ] && chown "$RUN_USER:$RUN_GROUP" "$BASE/lock"
htpasswd -bcB "$BASE/htpasswd" tester tester-pw >/dev/null 2>&1
chmod 644 "$BASE/htpasswd"

cat > "$BASE/apache2.conf" <<CONF
ServerRoot "$BASE"
ServerName 127.0.0.1
Listen 127.0.0.1:$PORT
PidFile "$BASE/apache2.pid"
DefaultRuntimeDir "$BASE"
Mutex file:$BASE/lock default
User $RUN_USER
Group $RUN_GROUP
ErrorLog "$BASE/logs/error.log"
LogLevel warn
LoadModule mpm_prefork_module $MODS/mod_mpm_prefork.so
LoadModule authn_core_module $MODS/mod_authn_core.so
LoadModule authn_file_module $MODS/mod_authn_file.so
LoadModule authz_core_module $MODS/mod_authz_core.so
LoadModule authz_user_module $MODS/mod_authz_user.so
LoadModule auth_basic_module $MODS/mod_auth_basic.so
LoadModule alias_module $MODS/mod_alias.so
LoadModule dav_module $MODS/mod_dav.so
LoadModule dav_fs_module $MODS/mod_dav_fs.so
DocumentRoot "$BASE/root"
DAVLockDB "$BASE/lock/DAVLock"
Alias /webdav "$BASE/root"
Alias /remote.php/webdav "$BASE/root"
AliasMatch "^/dav/[^/]+/briefcase(.*)\$" "$BASE/root\$1"
<Directory "$BASE/root">
  DAV On
  AuthType Basic
  AuthName "webdav"
  AuthUserFile "$BASE/htpasswd"
  Require valid-user
</Directory>
CONF

apache2 -f "$BASE/apache2.conf" -k start
for i in $(seq 1 50); do
  if (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then exit 0; fi
  sleep 0.2
done
echo "webdav server did not start; see $BASE/logs/error.log" >&2
exit 1
