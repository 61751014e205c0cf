#!/usr/bin/env bash
# Stand-in for the vendor's update server (AerCheckForUpdates.URL, http://updates.vendor.example/update.json):
# points updates.vendor.example at 127.0.0.1 in /etc/hosts and serves /srv/aer-updates on 127.0.0.1:80
# with PHP's built-in web server: update.json of this folder and Aer.zip, the download it names, zipped
# from the built bundle (run again after a build to renew it).
# Usage: stubs/updateserver/start.sh [BUNDLE]  (default target/Aer.app; as root or through sudo)
set -euo pipefail
[ "$(id -u)" = 0 ] || exec sudo "$0" "$@"
HERE=$(cd "$(dirname "$0")" && pwd)
BUNDLE=$(realpath -m "${1:-$HERE/../../target/Aer.app}")
DIR=/srv/aer-updates

# php serves, zip makes the download, unzip is what Aer's install command runs
if ! dpkg -s php-cli zip unzip >/dev/null 2>&1; then
    apt-get -o DPkg::Lock::Timeout=600 update -qq
    DEBIAN_FRONTEND=noninteractive apt-get -o DPkg::Lock::Timeout=600 install -y -qq php-cli zip unzip >/dev/null
fi
grep -q '^127\.0\.0\.1 updates\.vendor\.example$' /etc/hosts || echo '127.0.0.1 updates.vendor.example' >> /etc/hosts

mkdir -p $DIR
cp "$HERE/update.json" $DIR/
rm -f $DIR/Aer.zip
if [ -d "$BUNDLE" ]; then
    (cd "$BUNDLE/.." && zip -qry $DIR/Aer.zip "$(basename "$BUNDLE")")
else
    echo "No bundle at $BUNDLE yet: build it, then run this again to serve the download." >&2
fi

up() { (: </dev/tcp/127.0.0.1/80) 2>/dev/null; }
up || { setsid php -S 127.0.0.1:80 -t $DIR </dev/null >/tmp/aer-updates.log 2>&1 & }
for _ in $(seq 30); do up && break; sleep 1; done
up || { echo "port 80 is not up" >&2; exit 1; }
echo "Update server on http://updates.vendor.example (127.0.0.1:80) serves $DIR: $(ls $DIR | xargs)"
