#!/usr/bin/env bash
# Clean-checkout entry point: installs Debian's aapt + API-29 framework-res (and gcc) when
# missing, then runs Maven. Usage: ./build.sh [maven args...]   (goal defaults to test)
set -euo pipefail
cd "$(dirname "$0")"
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v gcc >/dev/null || need+=(gcc)
if [ ${#need[@]} -gt 0 ]; then
  sudo=; [ "$(id -u)" -eq 0 ] || sudo=sudo
  $sudo apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq "${need[@]}"
fi
goal=no; for a in "$@"; do case $a in -*) ;; *) goal=yes ;; esac; done
[ "$goal" = yes ] || set -- "$@" test
exec mvn -B "$@"
